/*
 * Checks how PushMsgParser reads its payload. The outer JSON holds min_version and a data string,
 * data is itself JSON, and its notification_content is a string that is parsed once more. It also
 * checks what the parser returns for input that is not valid JSON.
 */
package com.qihoo.gamehome.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class PushMsgParserTest
{
	@Test
	public void nestedStringsAreParsedLevelByLevel() throws Exception
	{
		String content = new JSONObject().put("notification_title", "T").put("click_url", "http://127.0.0.1/").toString();
		String data = new JSONObject().put("for_pkg", "com").put("need_notification", true).put("notification_content", content).toString();
		// Each nested level is put in as a string made by toString, not as a JSON object, so the
		// parser has to parse it again.
		PushMsg msg = PushMsgParser.parsePushMsg(new JSONObject().put("min_version", 1).put("data", data).toString());

		assertEquals(1, msg.minVersion);
		assertEquals("com", msg.notification.forPkg);
		assertTrue(msg.notification.needNotification);
		assertEquals("T", msg.notification.content.notificationTitle);
		assertEquals("http://127.0.0.1/", msg.notification.content.clickUrl);
		// missing keys give empty strings
		assertEquals("", msg.notification.content.notificationText);
		assertEquals("", msg.notification.content.spreadTitle);
	}

	@Test
	public void payloadThatIsNotJsonFailsTheVersionCheck()
	{
		PushMsg msg = PushMsgParser.parsePushMsg("hello");

		// Unparsable input gives min_version Integer.MAX_VALUE and a null notification. The last
		// assertion shows that a missing min_version also gives MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, msg.minVersion);
		assertNull(msg.notification);
		assertEquals(Integer.MAX_VALUE, PushMsgParser.parsePushMsg("{\"data\":\"{}\"}").minVersion);
	}
}
