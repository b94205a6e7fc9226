package com.quamelio.my_library.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quamelio.my_library.bean.ContactPersonEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFrameworkParamsTest {

	@Test
	public void savesAndRestoresThroughABundle() {
		MyFrameworkParams params = MyFrameworkParams.getInstance();
		List<ContactPersonEntity> contacts = new ArrayList<ContactPersonEntity>();
		params.setUsername("13800138000");
		params.setLoginToken("token");
		params.setCallSetting("zhibo");
		params.setBackCallAutoAnswer(true);
		params.setGsmSignal(3);
		params.setContactBeans(contacts);
		Bundle state = new Bundle();
		params.saveGlobalCfg(state);

		params.setUsername(null);
		params.setLoginToken(null);
		params.setCallSetting("huibo");
		params.setBackCallAutoAnswer(false);
		params.setGsmSignal(0);
		params.setContactBeans(null);
		params.restoreGlobalCfg(state);

		assertEquals("13800138000", params.getUsername());
		assertEquals("token", params.getLoginToken());
		assertEquals("zhibo", params.getCallSetting());
		assertTrue(params.isBackCallAutoAnswer());
		assertEquals(3, params.getGsmSignal());
		assertSame(contacts, params.getContactBeans());
	}
}
