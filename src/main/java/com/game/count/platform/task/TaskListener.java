/*
 * Tracks request tasks by request id so a finished task can be detached. setTask registers a task,
 * and onPostExecute removes the task stored under result.what and passes it to the task manager's
 * deleteObserver. The other callbacks do nothing.
 */
package com.game.count.platform.task;

import com.game.count.platform.GameCountPlatform;

import java.util.HashMap;
import java.util.Map;

public class TaskListener {
    private Map<Integer, HttpRequestTask> mapHttpRequestTask; //监听的网络访问队列，通过一个MAP来保存，因为要有反映网络请求的状态信息

    public String getName() {
        return "TaskListner";
    }

    public void onCancelled(GenericTask task) {

    }

    /**
     * If setTask was never called, the map is null and remove throws; that, like any failure in
     * deleteObserver, is caught and printed.
     */
    public void onPostExecute(TaskResult result) {
        try {
            GameCountPlatform.getInstance().taskManager.deleteObserver(mapHttpRequestTask
                    .remove(result.what));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPreExecute(GenericTask task) {

    }

    public void onProgressUpdate(GenericTask task, Object param) {

    }

    /**
     * 注册监听的任务队列，
     * @param key
     * @param httpRequestTask
     */
    public void setTask(int key, HttpRequestTask httpRequestTask) {
        if (mapHttpRequestTask == null) {
            mapHttpRequestTask = new HashMap<Integer, HttpRequestTask>();
        }
        mapHttpRequestTask.put(key, httpRequestTask);
    }
}
