package com.cynevia.darioandroid.fragments.chat;

import com.cynevia.darioandroid.utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Here we put functions that should be used at all the chat related fragments.
 *
 * Special functions for some fragment should use these functions.
 *
 */

public class ChatUtils {
	
	/**
	 * In the chat room we show
	 * Today for today, Yesterday for yesterday and date for everything else.
	 * (time not shown!)
	 */
	public static String formatChatTimeStampToHourOrYesterdayTodayForChatRoom(String today , String yesterday , DateTime dateTime) {
		// The today check comes first; any day that is neither today nor yesterday gets the full
		// date. Month names follow the default locale.
		if (TimeUtils.isToday(dateTime)) {
			return today;
		} else {
			if (TimeUtils.isYesterday(dateTime)) {
				return yesterday;
			} else {
				return DateTimeFormat.forPattern("dd MMM, yyyy").print(dateTime);
			}
		}
		
	}
	
	
	/**
	 * In the chat group list we show time for today, yesterday for yesterday and date for everything else.
	 */
	public static String formatChatTimeStampToHourOrYesterdayTodayForChatGroupList(String today , String yesterday , DateTime dateTime) {
		if (TimeUtils.isToday(dateTime)) {
			// A 12-hour clock with the AM/PM marker and a zero-padded hour, e.g. 09:05 PM.
			return DateTimeFormat.forPattern("hh:mm aaa").print(dateTime);
		} else {
			if (TimeUtils.isYesterday(dateTime)) {
				return yesterday;
			} else {
				return DateTimeFormat.forPattern("dd MMM, yyyy").print(dateTime);
			}
		}
		
	}
	
}
