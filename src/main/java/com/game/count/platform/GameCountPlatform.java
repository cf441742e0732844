/*
 * Collects game analytics events and uploads them to a logging server. Each public event method
 * checks that Init succeeded and builds a pipe-separated text record from its arguments plus
 * shared state (channel, account, level, start times, device id). It wraps that record in a
 * GameInfoBean and passes it to SendAllData. SendAllData first stores the event in a local table
 * through T_GameInfoDao, then posts it with an MD5 signature. It deletes the row only when the
 * server answers with error_code 0. A Timer-driven MyTimerTask later resends every row still
 * stored, so events that fail to upload are retried on later passes.
 */
package com.game.count.platform;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.bean.ResultBean;
import com.game.count.platform.cons.Urls;
import com.game.count.platform.db.dao.T_GameInfoDao;
import com.game.count.platform.http.HttpRequest;
import com.game.count.platform.http.HttpRequestParamManager;
import com.game.count.platform.task.TaskListener;
import com.game.count.platform.task.TaskManager;
import com.game.count.platform.task.TaskResult;
import com.game.count.platform.utils.DeviceUuidFactory;
import com.game.count.platform.utils.NetInfoParams;
import com.game.count.platform.utils.PhoneInfo;
import com.game.count.platform.utils.UrlUtil;
import com.game.count.platform.utils.WaderDebug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the event methods read and update the instance fields
 * below, so their call order changes what is reported.
 */
public class GameCountPlatform {
	/**
	 * Created lazily by getInstance with the no-argument constructor, so m_Context stays null
	 * until Init or setContext supplies one.
	 */
	private static GameCountPlatform m_instance = null;
	private Context m_Context = null;
	private String m_appId = "";
	private String m_channelId = "";
	private String m_appVersion = "";
	/**
	 * Set by CreateAccount and OnAccountSet even when Init has not succeeded; read by most event
	 * records, so events logged before either call carry an empty account field.
	 */
	private String m_accountId = "";
	/**
	 * Last level passed to OnAccountSet, OnLevelSet, OnTaskBegin or OnMissionBegin;
	 * OnChargeRequest reports this stored value rather than taking a level argument.
	 */
	private int m_level = 0;
	/**
	 * Becomes true only when Init receives a non-empty appId; every event method only logs and
	 * skips sending while it is false.
	 */
	private boolean appInit = false;
	public TaskManager taskManager = null;
	/**
	 * Epoch seconds stamped by OnMissionBegin and reported as the start field of
	 * OnMissionCompleted; stays 0 if no mission was begun.
	 */
	private long missionStartTime = 0;
	/**
	 * Epoch seconds stamped by OnTaskBegin and reported by OnTaskCompleted; stays 0 if no task was
	 * begun.
	 */
	private long taskStartTime = 0;
	/**
	 * Set by OnStart and echoed by OnEnd, so an OnEnd without a prior OnStart reports 0 as the
	 * start time.
	 */
	private long onStartTime = 0;
	/**
	 * Upload target chosen by SdkDebug; empty until SdkDebug runs, which Init always does.
	 */
	public String BASE_LOGIN_URL = "";
	private boolean debug = false;
	/**
	 * Created in Init; SendAllData and the timer task dereference it, so neither may run before
	 * Init.
	 */
	T_GameInfoDao t_GameDao;
	/**
	 * Shared by the first delayed pass scheduled in Init and by every retry pass that a server
	 * "delay" reply schedules.
	 */
	Timer sendTimer;
	private String API_SECRET = "YOUR_API_SECRET";

	private GameCountPlatform() {

	}

	private GameCountPlatform(Context m_Context) {
		super();
		this.m_Context = m_Context;
	}

	/**
	 * 初始化资源
	 * 
	 * @param context
	 *            游戏当前activity
	 * @param appId
	 *            注册游戏得到的appid
	 * @param channelNo
	 *            渠道代号
	 * @param appVersion
	 *            游戏版本号
	 * */
	public void Init(Activity context, String appId, String channelNo,
			String appVersion) {
		// Init applies the current switch, so a SdkDebug(true) set before Init stays in effect.
		SdkDebug(debug);
		this.m_Context = context;
		this.m_appId = appId;
		this.m_channelId = channelNo;
		this.m_appVersion = appVersion;

		// The DAO and timer are created before the appId check, so an empty appId still schedules
		// a resend pass over rows stored earlier.
		t_GameDao = new T_GameInfoDao(m_Context);
		sendTimer = new Timer();
		try {
			// The first resend pass runs once, 10 seconds after Init; later passes happen only
			// when a server reply carries a positive delay.
			sendTimer.schedule(new MyTimerTask(), 10 * 1000);
		} catch (Exception e) {

		}

		if (this.m_appId == null || this.m_appId.equals("")) {
			Toast.makeText(context, "AppId为空", Toast.LENGTH_SHORT).show();
		} else {
			appInit = true;
		}
		String eventContext = "";
		if (appInit) {
			// The Init record is Init|channel|version followed by the device fields from
			// getPhoneInfo: type, height*width, release, network type, provider, time and uuid.
			eventContext = new StringBuilder("Init").append("|")
					.append(this.m_channelId).append("|").append(appVersion)
					.append("|").append(getPhoneInfo()).toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(this.m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("Init");
			gameInfo.setEventContext(eventContext);

			SendAllData(gameInfo, 1);

		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 卸载数据
	 * */
	public void OnEnd() {
		String eventContext = "";
		if (appInit) {
			// OnEnd carries the start time saved by OnStart and the current time, so the server
			// can derive session length.
			eventContext = new StringBuilder("OnEnd").append("|")
					.append(this.m_channelId).append("|").append(m_accountId)
					.append("|").append(onStartTime).append("|")
					.append(getTime()).append("|").append(getUuid()).toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnEnd");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 加载数据
	 * */
	public void OnStart() {
		String eventContext = "";
		if (appInit) {

			onStartTime = getTime();
			eventContext = new StringBuilder("OnStart").append("|")
					.append(m_channelId).append("|").append(getTime())
					.append("|").append(getUuid()).toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnStart");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);

		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 角色信息设置 <br>
	 * 
	 * @param roleid
	 *            角色id
	 * @param level
	 *            等级
	 * @param rolename
	 *            角色名字
	 * @param detailsCountName
	 *            数量名字
	 * @param detailsCountBuy
	 *            数量购买
	 * */
	public void OnAccountSet(String roleid, int level, String rolename,
			double detailsCountName[], int detailsCountBuy[]) {
		// The role id is stored before the appInit check, so a later Init keeps it for the
		// following events.
		m_accountId = roleid;
		String eventContext = "";
		if (appInit) {
			m_level = level;

			String nameString = "";

			// Walks detailsCountBuy by its own length and indexes detailsCountName in step, so the
			// name array must be at least as long. For example, buy {2,5} with name {1.5,3.0}
			// yields "2|1.5|5|3.0|", and the trailing pipe is trimmed below.
			for (int i = 0; i < detailsCountBuy.length; i++) {
				nameString = new StringBuilder(nameString)
						.append(detailsCountBuy[i]).append("|")
						.append(detailsCountName[i]).append("|").toString();
			}

			// With empty arrays nameString stays "", and the record then ends with a bare "|"
			// after the uuid.
			if (nameString.endsWith("|")) {
				nameString = nameString.substring(0,
						nameString.length() - "|".length());
			}

			eventContext = new StringBuilder("OnAccountSet").append("|")
					.append(m_channelId).append("|").append(roleid)
					.append("|").append(getTime()).append("|").append(level)
					.append("|").append(rolename).append("|").append(getUuid())
					.append("|").append(nameString).toString();

			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnAccountSet");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);

		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 创建账号
	 * 
	 * @param accountId
	 *            账号id
	 * @param accountName
	 *            账号名字
	 * */
	public void CreateAccount(String accountId, String accountName) {
		// Like OnAccountSet, the account id is kept even before Init.
		m_accountId = accountId;
		String eventContext = "";
		if (appInit) {
			eventContext = new StringBuilder("CreateAccount").append("|")
					.append(m_channelId).append("|").append(accountId)
					.append("|").append(getTime()).append("|")
					.append(accountName).append("|").append(getUuid())
					.toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("CreateAccount");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 等级设置
	 * */
	public void OnLevelSet(int lv) {
		String eventContext = "";
		if (appInit) {
			m_level = lv;
			eventContext = new StringBuilder("OnLevelSet").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(getTime()).append("|").append(lv)
					.toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnLevelSet");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 数量消耗
	 * 
	 * @param reason
	 *            交易名字
	 * @param logID
	 *            日志ID
	 * @param amount
	 *            数量
	 * */
	public void OnReward(int logID, double amount, String reason) {
		String eventContext = "";
		if (appInit) {
			eventContext = new StringBuilder("OnReward").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(getTime()).append("|").append(amount)
					.append("|").append(logID).append("|").append(reason)
					.toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnReward");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 充值请求 <br>
	 * 
	 * @param requestID
	 *            充值请求ID
	 * @param itemID
	 *            物品ID
	 * @param itemCount
	 *            物品数量
	 * @param itemMoney
	 *            物品金额（元）
	 * @param itemCurrency
	 *            物品货币类型
	 */
	public void OnChargeRequest(String requestID, String itemID,
			double itemMoney, int itemCount, int itemCurrency) {
		String eventContext = "";
		if (appInit) {
			// The charge record reports m_level as stored by earlier level-setting calls, not a
			// value passed in here.
			eventContext = new StringBuilder("OnChargeRequest").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(requestID).append("|").append(itemID)
					.append("|").append(itemMoney).append("|")
					.append(itemCount).append("|").append(itemCurrency)
					.append("|").append(getTime()).append("|").append(m_level)
					.append("|").append(getUuid()).toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnChargeRequest");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 充值完成 <br>
	 * 
	 * @param requestID
	 *            充值请求ID
	 * @param success
	 *            成功或者失败 0-失败 1-成功
	 */
	public void OnChargeFinished(String requestID, int success) {
		String eventContext = "";
		if (appInit) {
			// Unlike most records, the OnChargeFinished record has no channel or account field; it
			// holds only request id, result and time.
			eventContext = new StringBuilder("OnChargeFinished").append("|")
					.append(requestID).append("|").append(success).append("|")
					.append(getTime()).toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnChargeFinished");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 道具使用
	 * 
	 * @param itemName
	 *            道具名字
	 * @param itemLost
	 *            道具消耗
	 * @param itemCId
	 *            道具ID
	 * @param reason
	 *            道具名字
	 * @param userState
	 *            状态ID
	 */
	public void OnUseItem(String itemName, int itemLost, String itemCId,
			String reason, int userState) {
		String eventContext = "";
		if (appInit) {
			eventContext = new StringBuilder("OnUse").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(getTime()).append("|")
					.append(itemName).append("|").append(itemLost).append("|")
					.append(itemCId).append("|").append(reason).append("|")
					.append(userState).toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnUse");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 物品价格设置
	 * 
	 * @param goodid
	 *            物品ID
	 * @param goodattribute
	 *            物品属性
	 * @param goodcost
	 *            物品花费
	 * */
	public void OnPurchase(String goodid, int goodcount, double goodcost,
			int goodcosttype, int aftercost, String goodattribute) {
		String eventContext = "";
		if (appInit) {
			eventContext = new StringBuilder("OnPurchase").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(getTime()).append("|").append(goodcost)
					.append("|").append(goodcosttype).append("|").append(goodid)
					.append("|").append(goodcount).append("|").append(aftercost)
					.append("|").append(goodattribute).toString();

			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnPurchase");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 任务完成度
	 * 
	 * @param success
	 *            0-开始 1-成功 2-失败
	 */
	public void OnTaskCompleted(String missionOrder, int success, String fail) {
		String eventContext = "";
		if (appInit) {
			// Elapsed time comes from taskStartTime, which OnTaskBegin set; the fail text is
			// always included as a field here.
			eventContext = new StringBuilder("OnTaskCompleted").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(taskStartTime).append("|")
					.append(getTime()).append("|").append(missionOrder)
					.append("|").append(success).append("|").append(fail)
					.toString();

			// When success is 2 the fail text is appended once more, as an extra trailing field.
			if (success == 2) {
				eventContext += "|" + fail;
			}
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnTaskCompleted");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 任务开始
	 * 
	 * @param missionID
	 *            任务ID
	 * @param missionType
	 *            任务类型
	 * @param lv
	 *            等级
	 */
	public void OnTaskBegin(String missionID, String missionType, int lv) {
		String eventContext = "";
		if (appInit) {
			m_level = lv;
			// Saves the begin time so OnTaskCompleted can report both ends of the task.
			taskStartTime = getTime();
			eventContext = new StringBuilder("OnTaskBegin").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(m_level).append("|").append(getTime())
					.append("|").append(missionID).append("|")
					.append(missionType).toString();

			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnTaskBegin");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 任务ID设置
	 * 
	 * @param missionName
	 *            任务ID
	 */
	public void OnMissionIDSet(String missionName) {
		String eventContext = "";
		if (appInit) {
			eventContext = new StringBuilder("OnMissionIDSet").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(getTime()).append("|")
					.append(missionName).toString();

			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnMissionIDSet");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 关卡完成度
	 * 
	 * @param success 0-开始 1-成功 2-失败
	 */
	public void OnMissionCompleted(String missionID, int success, String fail) {
		String eventContext = "";
		if (appInit) {
			eventContext = new StringBuilder("OnMissionCompleted").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(missionStartTime).append("|")
					.append(getTime()).append("|").append(missionID)
					.append("|").append(success).append("|").append(fail)
					.toString();
			if (success == 2) {
				eventContext += "|" + fail;
			}
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnMissionCompleted");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * 关卡开始
	 * 
	 * @param missionID
	 *            关卡ID
	 * @param missionSettime
	 *            关卡开始时间
	 * @param lv
	 *            等级
	 */
	public void OnMissionBegin(String missionID, String missionSettime, int lv) {
		String eventContext = "";
		if (appInit) {
			m_level = lv;
			// Saves the begin time so OnMissionCompleted can report both ends of the mission.
			missionStartTime = getTime();
			eventContext = new StringBuilder("OnMissionBegin").append("|")
					.append(m_channelId).append("|").append(m_accountId)
					.append("|").append(m_level).append("|")
					.append(getTime()).append("|").append(missionID)
					.append("|").append(missionSettime).toString();
			GameInfoBean gameInfo = new GameInfoBean();
			gameInfo.setAppId(m_appId);
			gameInfo.setEventTime(String.valueOf(getTime()));
			gameInfo.setEventId("OnMissionBegin");
			gameInfo.setEventContext(eventContext);
			SendAllData(gameInfo, 1);
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * Reports a custom event given as parallel key/value arrays.
	 * 
	 * @param eventKey
	 * @param key
	 * @param value
	 */
	public void OnEvent(String eventKey, String key[], String value[], int count) {
		// Only the first count pairs are used, so count must not exceed either array's length. A
		// repeated key keeps its last value and shrinks the map size that is sent.
		Map<String, String> map = new HashMap<String, String>();

		for (int i = 0; i < count; i++) {
			map.put(key[i], value[i]);
		}

		OnEvent(eventKey, map);
	}

	/**
	 * Pairs are flattened as key|value|key|value. HashMap iteration order is unspecified, so pair
	 * order in the record can differ between calls with the same content.
	 */
	public void OnEvent(String eventKey, Map<String, String> map) {
		String eventContext = "";
		if (appInit) {
			// A null or empty map sends nothing, and the debug line below then logs an empty
			// string.
			if (map != null && 0 < map.size()) {
				String nameString = "";

				for (Map.Entry<String, String> entry : map.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					nameString = new StringBuilder(nameString)
							.append(key).append("|").append(value).append("|")
							.toString();
				}

				if (nameString.endsWith("|")) {
					nameString = nameString.substring(0,
							nameString.length() - "|".length());
				}

				// The size field is the number of distinct keys. For example, map {a=1,b=2} gives
				// OnEvent|ch|acct|key|2|time|a|1|b|2, with the pair order varying.
				eventContext = new StringBuilder("OnEvent").append("|")
						.append(m_channelId).append("|").append(m_accountId)
						.append("|").append(eventKey).append("|")
						.append(map.size()).append("|").append(getTime())
						.append("|").append(nameString).toString();

				GameInfoBean gameInfo = new GameInfoBean();
				gameInfo.setAppId(m_appId);
				gameInfo.setEventTime(String.valueOf(getTime()));
				gameInfo.setEventId("OnEvent");
				gameInfo.setEventContext(eventContext);
				SendAllData(gameInfo, 1);
			}
		} else {
			NoInitToast();
		}
		WaderDebug.sys("GameCount", eventContext);
	}

	/**
	 * Only writes an error log; the caller's event is dropped, not queued.
	 */
	private void NoInitToast() {
		WaderDebug.e("GameCount", "SDK未初始化，请调用Init接口");
	}

	/**
	 * r is 1 for fresh events from the public methods. The timer passes 0 for rows older than 5
	 * minutes and 1 otherwise; r is sent as a parameter and is covered by the signature.
	 */
	private void SendAllData(final GameInfoBean gameInfo, int r) {
		// Rows are keyed by event id plus event time. A timer resend of a stored row finds it and
		// does not insert a duplicate, and two same-type events in the same second share one row.
		if (t_GameDao.queryEvent(gameInfo.getEventId(), gameInfo.getEventTime()) == null) {
			t_GameDao.insertEvent(gameInfo);
		}
		// The same four parameters go into both the request manager and the plain map, because
		// getSign needs a map to sort; the signature is then added to the request as "c".
		final HttpRequestParamManager manager = new HttpRequestParamManager();
		Map<String, String> params = new HashMap<String, String>();
		manager.add("appId", m_appId);
		manager.add("ts", gameInfo.getEventTime());
		manager.add("r", r + "");
		manager.add("data", DataFormat(gameInfo.getEventContext()));
		params.put("appId", m_appId);
		params.put("ts", gameInfo.getEventTime());
		params.put("r", r + "");
		params.put("data", DataFormat(gameInfo.getEventContext()));
		manager.add("c", getSign(params));
		final HttpRequest http = new HttpRequest(BASE_LOGIN_URL, manager,
				new TaskListener() {
					@Override
					public void onPostExecute(TaskResult result) {
						super.onPostExecute(result);
						// A non-zero task code leaves the row in the table, so the next timer pass
						// retries it.
						if (result.code == 0) {
							WaderDebug.sys("GameCount",
									result.obj.toString());
							try {
								JSONObject json = new JSONObject(
										(String) result.obj);
								ResultBean resultBean = new ResultBean();
								// org.json's optInt returns 0 for a missing or non-numeric field,
								// so a reply without error_code counts as accepted and deletes the
								// row.
								resultBean.setDelay(json.optInt("delay"));
								resultBean.setError_code(json
										.optInt("error_code"));
								if (resultBean.getError_code() == 0) {
									t_GameDao.deleteEvent(
											gameInfo.getEventId(),
											gameInfo.getEventTime());
								}
								// A positive delay schedules another full resend pass that many
								// seconds later on the shared timer; a zero or missing delay
								// schedules nothing.
								if (resultBean.getDelay() > 0) {
									sendTimer.schedule(new MyTimerTask(),
											resultBean.getDelay() * 1000);
								}
								WaderDebug.sys("GameCount",
										resultBean.getDelay() + "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		// The stored row is in place before the post, so an upload that never answers still leaves
		// the event for a timer pass.
		http.sendPostRequest(m_Context);
	}

	/**
	 * Runs on the Timer's background thread and re-posts every stored row. Each SendAllData call
	 * may itself schedule a further pass through its delay reply.
	 */
	private class MyTimerTask extends TimerTask {
		private boolean _run = true;

		@Override
		public void run() {
			try {
				// Does nothing without a connection; since no new pass is scheduled here, stored
				// rows then wait for a later Init or server delay.
				if (_run
						&& NetInfoParams.getInstacne(m_Context).isConnected()) {
					// Reads the whole table at once, so each row gets one post per pass, and rows
					// deleted by replies during the pass are not re-read.
					ArrayList<GameInfoBean> array = t_GameDao.selectALL();
					WaderDebug.sys("GameCount", array.size() + "条");
					if (array.size() > 0) {
						for (GameInfoBean gameInfoBean : array) {
							// Each row's own age decides its r: above 5 minutes sends r=0,
							// otherwise r=1. CheckTime throws on a non-numeric event time, and
							// the catch below then ends the whole pass.
							if (CheckTime(gameInfoBean.getEventTime()) > 5) {
								SendAllData(gameInfoBean, 0);
							} else {
								SendAllData(gameInfoBean, 1);
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}

		public void stopThread(boolean _stop) {
			this._run = !_stop;
		}
	}

	/**
	 * Returns whole minutes since an event's stored epoch-seconds time. For example, time 1000 at
	 * now 1400 gives 400/60 = 6, while now 1300 gives 5. Long.parseLong throws on a non-numeric
	 * string.
	 */
	private Long CheckTime(String time) {
		long currentTime = getTime();
		long beforeTime = Long.parseLong(time);
		return (currentTime - beforeTime) / 60;
	}

	/**
	 * Only switches the upload URL between the debug and online addresses; log verbosity is set
	 * separately by debugLog.
	 */
	public void SdkDebug(boolean debug) {
		this.debug = debug;
		if (this.debug) {
			BASE_LOGIN_URL = Urls.DEBUG_LOG_URL;
		} else {
			BASE_LOGIN_URL = Urls.ONLINE_LOG_URL;
		}
	}

	/**
	 * Turns WaderDebug logging on or off without touching the upload URL.
	 */
	public void debugLog(boolean debug) {
		WaderDebug.setIsDebugMode(debug);
	}

	/**
	 * Not synchronized: the null check and assignment happen without a lock.
	 */
	public static GameCountPlatform getInstance() {
		if (m_instance == null) {
			m_instance = new GameCountPlatform();
		}
		return m_instance;
	}

	/**
	 * PhoneInfo needs an Activity, so a non-Activity context makes the cast throw; the catch then
	 * returns "".
	 */
	private String getHight() {
		String result = "";
		try {
			result = PhoneInfo.getInstance(m_Context).getHight(
					(Activity) m_Context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the device part of the Init record as type|height*width|release|network
	 * type|provider|time|uuid; each helper gives "" if its lookup throws.
	 */
	private String getPhoneInfo() {
		return new StringBuilder(String.valueOf(getPhoneType())).append("|").append(getHight())
				.append("*").append(getWidth()).append("|")
				.append(getRelease()).append("|").append(getTypeName())
				.append("|").append(getProvidersName()).append("|")
				.append(getTime()).append("|").append(getUuid()).toString();
	}

	private String getPhoneType() {
		String result = "";
		try {
			result = PhoneInfo.getInstance(m_Context).getPhoneType();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private String getProvidersName() {
		String result = "";
		try {
			result = PhoneInfo.getInstance(m_Context).getProvidersName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getRelease() {
		String result = "";

		try {
			result = PhoneInfo.getInstance(m_Context).getRelease();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Epoch seconds truncated to int; this value is used for every event time, row key, timestamp
	 * and elapsed-time figure.
	 */
	private int getTime() {
		long currentTimeMillis = System.currentTimeMillis();
		return (int) (currentTimeMillis / 1000);
	}

	private String getTypeName() {
		String result = "";

		try {
			result = NetInfoParams.getInstacne(m_Context).getTypeName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike the other device helpers, this one has no catch, so an exception from
	 * DeviceUuidFactory reaches the event method that called it.
	 */
	private String getUuid() {

		return DeviceUuidFactory.getUUID(m_Context).toString();
	}

	private String getWidth() {
		String result = "";
		try {
			result = PhoneInfo.getInstance(m_Context).getWidth(
					(Activity) m_Context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null if opening or reading fails, and "" for an empty file; bytes are decoded with
	 * the platform default charset.
	 */
	public String readFile2String(File file) {
		String result = null;
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));

			// Sizes the buffer from available() and fills it with a single read call, so the whole
			// file is expected in one read.
			byte[] temp = new byte[in.available()];

			in.read(temp);
			in.close();
			result = new String(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A missing file is created empty first, so a new path yields "" rather than null; if creation
	 * fails, the read fails and returns null.
	 */
	public String readFile2String(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return readFile2String(file);
	}

	/**
	 * FileOutputStream opens without append, so existing content is replaced; text is encoded with
	 * the platform default charset.
	 */
	public void writeString2File(String text, File file) {
		try {
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(file));

			out.write(text.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the file if missing before writing; writeString2File(String, File) would also create
	 * it on open.
	 */
	public void writeString2File(String text, String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		writeString2File(text, file);
	}

	public String getChannelId() {
		return m_channelId;
	}

	public void setChannelId(String channelId) {
		this.m_channelId = channelId;
	}

	public String getAppId() {
		return m_appId;
	}

	public void setAppId(String appId) {
		this.m_appId = appId;
	}

	public String getAppVersion() {
		return m_appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.m_appVersion = appVersion;
	}

	public Context getContext() {
		return m_Context;
	}

	public void setContext(Context context) {
		this.m_Context = context;
	}

	/**
	 * Concatenates key=value pairs in sorted key order with no separators, appends API_SECRET, and
	 * returns the MD5 hex. For example, keys appId, data, r, ts give "appId=…data=…r=…ts=…"
	 * followed by the secret.
	 */
	private String getSign(Map<String, String> map) {
		String result = "";
		Set<String> set = map.keySet();
		// Sorting by key makes the signature independent of HashMap order; "c" is added to the
		// request only after signing, so it is not part of the signed string.
		TreeSet<String> treeSet = new TreeSet<String>(set);
		for (String key : treeSet) {
			String value = map.get(key);
			result += key + "=" + value;
		}
		result += API_SECRET;
		result = MD5(result);
		System.out.println("sign=" + result);
		return result;

	}

	/** 
	 * 字节数组MD5 
	 *  
	 */ 
	public final String MD5(String original) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] bytes = original.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(bytes);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (byte b : md) {
				// The byte is promoted to int with sign extension, and the mask keeps only the
				// high nibble. For example, byte 0xAB gives (0xFFFFFFAB >>> 4) & 0xf = 0xA, so
				// 'a', then 0xB gives 'b'.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The event text is wrapped as a one-element JSON array, escaped by UrlUtil.escapeJson, so a
	 * quote in a name or reason keeps the array whole.
	 */
	private String DataFormat(String event) {
		// For example, record Init|c|1 becomes ["Init|c|1"], the value sent and signed as "data".
		String result = "[\"";
		result += UrlUtil.escapeJson(event);
		result += "\"]";
		return result;
	}

	/**
	 * Joins escaped event texts with "," between them but adds no outer [" and "]. For example, a
	 * and b give a","b, and an empty list gives "".
	 */
	private String DataFormatEx(ArrayList<GameInfoBean> array) {
		String result = "";
		for (GameInfoBean gameInfoBean : array) {
			result += UrlUtil.escapeJson(gameInfoBean.getEventContext()) + "\",\"";
		}
		if (result.endsWith("\",\"")) {
			result = result.substring(0, result.length() - "\",\"".length());
		}
		return result;
	}
}
