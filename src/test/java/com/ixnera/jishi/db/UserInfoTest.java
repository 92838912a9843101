/*
 * Runs UserInfo against the Robolectric application through a full cycle of saving, updating,
 * reading and deleting one User. The user helper fills every field, including a 4×4 bitmap
 * portrait, so the read-back shows that the portrait survives storage. An update carrying a
 * different id leaves the stored user unchanged.
 */
package com.ixnera.jishi.db;

import android.graphics.Bitmap;

import com.ixnera.jishi.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    private User user(String id, String name) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        user.setMobile("13800138000");
        user.setGender("男");
        user.setProvince("广东省");
        user.setCity("深圳市");
        user.setPortrait(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        return user;
    }

    @Test
    public void savesUpdatesReadsAndDeletesTheUser() {
        UserInfo userInfo = new UserInfo(RuntimeEnvironment.getApplication());
        assertFalse(userInfo.hasData());
        // With nothing stored, getUser returns a User whose id is null rather than returning null.
        assertNull(userInfo.getUser().getId());

        userInfo.saveData(user("7", "张三"));
        assertTrue(userInfo.hasData());
        User read = userInfo.getUser();
        assertEquals("张三", read.getName());
        assertEquals("13800138000", read.getMobile());
        assertEquals("深圳市", read.getCity());
        assertNotNull(read.getPortrait());

        userInfo.updateData(user("7", "李四"));
        assertEquals("李四", userInfo.getUser().getName());
        // A user with id 8 does not replace the stored id 7, so the name stays as the last update
        // set it.
        userInfo.updateData(user("8", "王五"));
        assertEquals("李四", userInfo.getUser().getName());

        // After deleteTable, hasData reports the store as empty again.
        userInfo.deleteTable();
        assertFalse(userInfo.hasData());
    }
}
