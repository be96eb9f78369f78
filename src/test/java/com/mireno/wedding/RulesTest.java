/*
 * Checks two rules the app's start rests on, using Robolectric: the area list that WeddingManager
 * builds from area.plist, and the round trip of a user through UserStore.
 */
package com.mireno.wedding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the start rests on: the area list from area.plist, and the stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void areaListStartsWithTheAllEntryThenTheProvincesInFileOrder() {
		// The app parses the file at start, on its worker thread.
		shadowOf(((WeddingApplication) context).getWorkLooper()).idle();
		// Index 0 is an all-areas entry with id "0" and the filter_by_area label, and the
		// provinces follow from index 1.
		assertEquals("0", WeddingManager.getAreaIds().get(0));
		assertEquals(context.getString(R.string.filter_by_area), WeddingManager.getAreaNames().get(0));
		assertEquals("1", WeddingManager.getAreaIds().get(1));
		assertEquals("北京", WeddingManager.getAreaNames().get(1));
		// The list has 35 entries: the all-areas entry and 34 from the file.
		assertEquals(35, WeddingManager.getAreaIds().size());
	}

	@Test
	public void userStoreKeepsAUserAndClearsItOnLogout() {
		User user = new User();
		user.setUid("7");
		user.setNickname("小美");
		user.setEvaluation_num("4");
		// Stores a user and then reads back each field that was set.
		UserStore.store(context, user);
		assertEquals("7", UserStore.fetch(context).getUid());
		assertEquals("小美", UserStore.fetch(context).getNickname());
		assertEquals("4", UserStore.fetch(context).getEvaluation_num());
		UserStore.clear(context);
		// After clear, fetch returns a user whose uid is empty, not null.
		assertEquals("", UserStore.fetch(context).getUid());
	}
}
