/*
 * Tests the contacts tab of the index screen against the three friends the logged-in account
 * starts with: listing and search, adding friends from the phone, copying friends to the phone,
 * deleting behind the passphrase, renaming and calling. PhoneContacts is a small ContentProvider
 * registered under the contacts authority, so the app's reads of phone contacts get the test's
 * name and number pairs, and its writes are recorded in inserted. openContacts waits for the
 * stored list before tapping into the tab. Permission answers are fed to IndexActivity by hand,
 * with request code 6 for contacts and 8 for calls.
 */
package com.jc.activity.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jc.AppTest;
import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.index.myindex.INITDTKL;
import com.jc.activity.fragment.index.txl.DownLoadTXL;
import com.jc.activity.fragment.index.txl.UPLoadTXL;
import com.jc.app.AppCache;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.TXLBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Contacts tab (T1-T6), add friends from the phone (U1, U2), copy to the phone (D2). */
public class ContactsTest extends AppTest {
    /**
     * Both contacts permissions, granted and answered together as one request.
     */
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    @Test
    public void listIsNewestFirstAndSearchFiltersEveryPage() {
        IndexActivity index = loginToIndex().get();
        TXLIndex txl = openContacts(index);
        ListView list = txl.getView().findViewById(R.id.index_user_txllist);
        assertEquals(3, list.getAdapter().getCount());
        // The newest friend comes first, so the top row is the most recently added one.
        assertEquals("赵六", text(list.getChildAt(0), R.id.txllist_item_tv_hync));

        EditText search = txl.getView().findViewById(R.id.index_usertxlindex_et_hyuserphone);
        search.setText("139");
        // Search matches digits of the phone number and characters of the name; for example, 139
        // keeps two of the three friends and 李 keeps one.
        assertEquals(2, list.getAdapter().getCount());
        search.setText("李");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("7");
        // When nothing matches, the list is hidden and the empty-state view takes its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, txl.getView().findViewById(R.id.indexfragment_notxlinfo).getVisibility());

        // 70 friends match "137", 70 newer ones do not: the next page holds only matching rows.
        List<TXLBean> more = new ArrayList<>();
        for (int i = 0; i < 70; i++) {
            more.add(new TXLBean("m" + i, USERID, "1370000" + (1000 + i), "甲" + i, "", "", "2024-01-01 10:00:00"));
            more.add(new TXLBean("n" + i, USERID, "1360000" + (1000 + i), "乙" + i, "", "", "2024-02-01 10:00:00"));
        }
        AppCache.addOrUpdateTXLList(index, more);
        idleFor(100); // the list reloads on the broadcast
        search.setText("137");
        // The first page holds 60 rows, all matching; scrolling to row 59 fetches the next page,
        // and the count reaches all 70 matches with no non-matching row among them.
        assertEquals(60, list.getAdapter().getCount());
        list.setSelection(59);
        idleFor(100);
        assertEquals(70, list.getAdapter().getCount());
        for (int i = 0; i < 70; i++) {
            assertTrue(((TXLBean) list.getAdapter().getItem(i)).getHyphone().startsWith("137"));
        }
    }

    @Test
    public void addFriendsUploadsCheckedPhoneContactsNotYetStored() {
        // Four phone contacts: one already a stored friend, one number written with spaces, one
        // more new number, and a five-digit number.
        phoneContacts("李四", "13800000002", "新朋友", "137 0000 0009", "老同学", "13700000010", "短号", "12345");
        IndexActivity index = loginToIndex().get();
        TXLIndex txl = openContacts(index);
        txl.getView().findViewById(R.id.index_user_addtxl).performClick();
        // Without the contacts grant the tap asks with request code 6; the grant is then given and
        // the answer delivered by hand, 0 being PERMISSION_GRANTED.
        assertEquals(6, shadowOf(index).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        index.onRequestPermissionsResult(6, CONTACTS, new int[]{0, 0});

        UPLoadTXL up = shown(index, UPLoadTXL.class);
        ListView list = up.getView().findViewById(R.id.txlindex_uploadtxl_iv_addlist);
        // Only two rows are offered: the stored friend and the short number are left out, while
        // the spaced number is listed.
        assertEquals(2, list.getAdapter().getCount());
        View old = row(list, R.id.txllist_additem_tv_hyphone, "13700000010");
        // The row starts with txllist_additem_tv_hsqx visible; tapping it switches to
        // txllist_additem_tv_nohsqx, which leaves this number out of the upload, as the final
        // checks show.
        assertEquals(View.VISIBLE, old.findViewById(R.id.txllist_additem_tv_hsqx).getVisibility());
        list.performItemClick(old, list.getPositionForView(old), 0);
        idleFor(50);
        assertEquals(View.VISIBLE, row(list, R.id.txllist_additem_tv_hyphone, "13700000010").findViewById(R.id.txllist_additem_tv_nohsqx).getVisibility());

        up.getView().findViewById(R.id.index_usertxlindex_upload_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("上传的通讯录,24小时之后可以协助修改账号手机号与修改身份口令,是否上传选中项到示例云服务器?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("云备份通讯录成功");
        ListView contacts = shown(index, TXLIndex.class).getView().findViewById(R.id.index_user_txllist);
        // A successful upload returns to the contacts tab, whose list grows from three rows to
        // four.
        waitFor("reloaded list", () -> contacts.getAdapter().getCount() == 4);
        List<String> stored = new ArrayList<>();
        for (TXLBean b : AppCache.queryTXLList()) stored.add(b.getHyphone() + " " + b.getHync());
        // The spaced number is stored with its spaces removed, and the row that was switched off
        // is not stored at all.
        assertTrue(stored.contains("13700000009 新朋友"));
        assertFalse(stored.toString().contains("13700000010"));
    }

    @Test
    public void uploadWithNothingCheckedGoesBackWithoutRequest() {
        phoneContacts("新朋友", "13700000009");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        IndexActivity index = loginToIndex().get();
        openContacts(index).getView().findViewById(R.id.index_user_addtxl).performClick();
        UPLoadTXL up = shown(index, UPLoadTXL.class);
        ListView list = up.getView().findViewById(R.id.txlindex_uploadtxl_iv_addlist);
        // Tapping the only offered row leaves nothing to upload, so the screen goes back and the
        // stored count stays at three.
        list.performItemClick(list.getChildAt(0), 0, 0);
        up.getView().findViewById(R.id.index_usertxlindex_upload_btn).performClick();
        waitForToast("未有选中记录,返回通讯录界面");
        shown(index, TXLIndex.class);
        assertEquals(3, AppCache.queryTXLCount());
    }

    @Test
    public void copyToPhoneWritesStoredFriendsMissingFromPhone() {
        PhoneContacts phone = phoneContacts("李四", "13800000002");
        IndexActivity index = loginToIndex().get();
        openContacts(index).getView().findViewById(R.id.index_user_drphone).performClick();
        DownLoadTXL down = shown(index, DownLoadTXL.class);
        ListView list = down.getView().findViewById(R.id.txlindex_downloadtxl_iv_addlist);
        // Of the three stored friends, 李四 is already on the phone, so two are offered.
        assertEquals(2, list.getAdapter().getCount());

        down.getView().findViewById(R.id.index_usertxlindex_download_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否下载选择项到手机通讯录?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("下载通讯录成功,返回通讯录界面");
        Map<Long, String> written = new HashMap<>();
        // Writes are grouped by RAW_CONTACT_ID, and the name and number of one contact are joined
        // in write order; for example, the name then the number gives 赵六 13900000004. Writes
        // without RAW_CONTACT_ID are skipped.
        for (ContentValues v : phone.inserted) {
            if (v.containsKey(Phone.RAW_CONTACT_ID)) {
                String value = v.containsKey(Phone.NUMBER) ? v.getAsString(Phone.NUMBER) : v.getAsString(StructuredName.DISPLAY_NAME);
                written.merge(v.getAsLong(Phone.RAW_CONTACT_ID), value, (a, b) -> a + " " + b);
            }
        }
        // A set is used, so the order in which the two contacts were written does not matter.
        assertEquals(Set.of("赵六 13900000004", "王五 13900000003"), new HashSet<>(written.values()));
        shown(index, TXLIndex.class);
    }

    @Test
    public void deleteAsksThePassphraseThenDeletes() {
        IndexActivity index = loginToIndex().get();
        // The logged-in account must have a passphrase for the delete to prompt for it.
        assertNotEquals("", AppCache.getCjMapItem("userdtkl").getVal());
        TXLIndex txl = openContacts(index);
        ListView list = txl.getView().findViewById(R.id.index_user_txllist);
        row(list, R.id.txllist_item_tv_hync, "赵六").findViewById(R.id.txllist_item_iv_delbtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("创建动态校验业务", shadowOf(dialog).getTitle().toString());
        EditText passphrase = dialog.findViewById(R.id.user_et);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty passphrase and a wrong one are both refused while the dialog stays open; only
        // the matching one deletes the friend and closes it.
        waitForToast("身份口令不能为空");
        passphrase.setText("9999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("身份口令不匹配,请重新输入！");
        assertTrue(dialog.isShowing());
        passphrase.setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertFalse(dialog.isShowing());
        // Local storage drops to two, and the list's row count is awaited separately.
        assertEquals(2, AppCache.queryTXLCount());
        waitFor("row gone", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void deleteWithoutPassphraseOffersToSetOne() {
        IndexActivity index = loginToIndex().get();
        // Overwrites the userdtkl entry with an empty value, so the delete shows the offer to set
        // a passphrase instead of the prompt.
        AppCache.addorupdateCjMapitem(new CjMapBean("userdtkl", "", "2"));
        ListView list = openContacts(index).getView().findViewById(R.id.index_user_txllist);
        list.getChildAt(0).findViewById(R.id.txllist_item_iv_delbtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该操作需要身份口令验证,是否前往设置身份口令?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(index, INITDTKL.class);
    }

    @Test
    public void renameKeepsUnchangedNameAndStoresNewOne() {
        IndexActivity index = loginToIndex().get();
        ListView list = openContacts(index).getView().findViewById(R.id.index_user_txllist);
        row(list, R.id.txllist_item_tv_hync, "赵六").findViewById(R.id.txllist_item_ll_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("昵称修改", shadowOf(dialog).getTitle().toString());
        EditText name = dialog.findViewById(R.id.user_et);
        // The rename dialog starts with the current name filled in.
        assertEquals("赵六", name.getText().toString());
        name.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("好友昵称不能为空");
        name.setText("小赵");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("昵称修改成功");
        waitFor("new name listed", () -> "小赵".equals(text(list.getChildAt(0), R.id.txllist_item_tv_hync)));

        server.setReply("UPDATETXLHYNC", "{\"MSGINFO\":\"busy\"}"); // an error reply without MSGCODE
        // The renamed friend is found under its new name, and a reply that lacks MSGCODE must end
        // in the service-error toast.
        row(list, R.id.txllist_item_tv_hync, "小赵").findViewById(R.id.txllist_item_ll_edit).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.user_et)).setText("老赵");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("昵称修改失败，服务错误");
    }

    @Test
    public void callAsksPermissionThenCalls() {
        IndexActivity index = loginToIndex().get();
        ListView list = openContacts(index).getView().findViewById(R.id.index_user_txllist);
        View call = row(list, R.id.txllist_item_tv_hync, "赵六").findViewById(R.id.txllist_item_ll_callphone);
        call.performClick();
        // Without phone permissions the tap asks with code 8 and places no call; the loop drains
        // every started intent to be sure none of them is ACTION_CALL.
        assertEquals(8, shadowOf(index).getLastRequestedPermission().requestCode);
        for (Intent i; (i = shadowOf(index).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, i.getAction());
        }
        String[] phonePerms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phonePerms);
        // Granting both permissions and answering code 8 places the waiting call to the tapped
        // friend's number.
        index.onRequestPermissionsResult(8, phonePerms, new int[]{0, 0});
        Intent dial = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000004", dial.getDataString());
        // With the permissions held, a second tap calls straight away.
        call.performClick();
        assertEquals("tel:13900000004", shadowOf(index).getNextStartedActivity().getDataString());
    }

    private static TXLIndex openContacts(IndexActivity index) {
        // Waits until all three stored friends are in local storage, then opens the tab from the
        // SJIndex page's contacts icon.
        waitFor("contacts", () -> AppCache.queryTXLCount() == 3);
        shown(index, SJIndex.class).getView().findViewById(R.id.index_icon_txl).performClick();
        return shown(index, TXLIndex.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The phone's contacts provider with these name/number pairs; it keeps what is written to it. */
    private static PhoneContacts phoneContacts(String... nameNumber) {
        PhoneContacts p = new PhoneContacts();
        // Pairs become rows numbered from 1: entries 0 and 1 give row 1, entries 2 and 3 give row
        // 2, and so on. An odd count runs past the array's end.
        for (int i = 0; i < nameNumber.length; i += 2) p.rows.add(new String[]{"" + (i / 2 + 1), nameNumber[i], nameNumber[i + 1]});
        // Registering under ContactsContract.AUTHORITY routes the app's contact reads and writes
        // to this provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, p);
        return p;
    }

    static class PhoneContacts extends ContentProvider {
        /**
         * Each row holds an id, a display name and a number.
         */
        final List<String[]> rows = new ArrayList<>();
        /**
         * Every insert is kept in order for the test to inspect.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Two kinds of query are served: the phone-number table, filtered by the contact id in
            // the selection, and any other URI, answered with every contact's id and name.
            boolean phones = uri.equals(Phone.CONTENT_URI);
            MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.NUMBER} : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            for (String[] r : rows) {
                if (!phones) c.addRow(new Object[]{r[0], r[1]});
                else if (selection.equals(Phone.CONTACT_ID + "=" + r[0])) c.addRow(new Object[]{r[2]});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The returned id is the insert count, so the first insert gets 1 and the second gets
            // 2, giving callers an id to link later rows to.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
