/*
 * Serialisable holder for one stored game event: an id, a channel number, an event id, the event
 * content and the event time, all kept as strings. T_GameInfoDao fills it from a cursor row and
 * writes it back using column names that match these fields.
 */
package com.game.count.platform.bean;

import java.io.Serializable;

/**
 * 
 * 游戏信息bean
 * 
 */
public class GameInfoBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String Id;             //id
	private String AppId;          //通道号
	private String EventId;        //动作id
	private String EventContext;    //动作内容
	private String  EventTime;      //动作时间

	public GameInfoBean() {
		super();
	}

	/**
	 * Arguments are stored as given, with no null check and no parsing of the time string.
	 */
	public GameInfoBean(String Id,String AppId,String EventId,String EventContext,String EventTime) {
		super();
		this.Id = Id;
		this.AppId = AppId;
		this.EventId = EventId;
		this.EventContext = EventContext;
		this.EventTime = EventTime;
	}

	public String getAppId() {
		return AppId;
	}

	public String getEventContext() {
		return EventContext;
	}

	public String getEventId() {
		return EventId;
	}

	public String getEventTime() {
		return EventTime;
	}

	public String getId() {
		return Id;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setEventContext(String eventContext) {
		EventContext = eventContext;
	}

	public void setEventId(String eventId) {
		EventId = eventId;
	}

	public void setEventTime(String eventTime) {
		EventTime = eventTime;
	}

	public void setId(String id) {
		Id = id;
	}

}
