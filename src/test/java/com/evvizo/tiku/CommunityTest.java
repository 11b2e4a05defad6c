/*
 * Drives the community feature end to end in Robolectric: each activity is built from the intent
 * the previous screen started, its views are clicked, and assertions read the rows the adapters
 * bind from the replacement server's answers. Two identities share the global sign-in state in
 * Constant.TOKENS and Constant.USERNAME, so each test signs in with TestServer.signIn or
 * signInOther before opening a screen. Waits go through TestServer.waitFor, often with conditions
 * that also scroll through toEnd so paging can happen while polling. Screen hand-offs follow a
 * fixed order: started takes the next launched intent, open builds that activity, and returnTo
 * delivers its result back to the caller.
 */
package com.evvizo.tiku;

import static com.evvizo.tiku.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvizo.tiku.activity.AlbumActivity;
import com.evvizo.tiku.activity.CommunityActivity;
import com.evvizo.tiku.activity.EditWeiBoActivity;
import com.evvizo.tiku.activity.ImagePagerActivity;
import com.evvizo.tiku.activity.LoginActivity;
import com.evvizo.tiku.activity.MainActivity;
import com.evvizo.tiku.activity.PersonalWeiBoActivity;
import com.evvizo.tiku.activity.WeiBoDetailActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.fragment.ImageDetailFragment;
import com.evvizo.tiku.model.ErrorResult;
import com.evvizo.tiku.model.LoginResult;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.model.WeiBoResult;
import com.evvizo.tiku.model.WeiBoStatus;
import com.evvizo.tiku.request.TikuApi;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.widget.FragmentTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The community through its screens against the replacement server, as the seeded
 * user (author of the seeded tweets) and a second user registered through the app's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Username of the second user, whose password is 654321; the seeded author is 13800000000, as
     * the personal-page tests check.
     */
    static final String OTHER = "13900000001";

    @Before
    public void setUp() {
        // Fetched before each test so the server exists before any screen or direct call reaches
        // it.
        TestServer.get();
    }

    static TikuApi api() {
        // Direct calls go through the app's own session, so they make the same requests the
        // screens make.
        return AppEnvironment.getInstance().getSession();
    }

    /**
     * Registers the second user with the texted code (once), then signs in as that user.
     */
    static void signInOther() {
        // Registration runs only while the server's account store lacks OTHER, so later tests
        // against the same server skip straight to login; the verify code is read back from that
        // store rather than from a text message.
        if (TestServer.get().accounts.find(OTHER) == null) {
            TestServer.<Result>call(l -> api().sendVerifyCode(OTHER, l, null, null));
            TestServer.<Result>call(l -> api().register(OTHER, "654321", TestServer.get().accounts.verifyCode(OTHER), l, null, null));
        }
        LoginResult login = call(l -> api().userLogin(OTHER, "654321", l, null, null));
        // The app reads the token and username from these globals, so setting them switches every
        // later screen and call to the second user until another sign-in replaces them.
        Constant.TOKENS = login.getResult().getToken();
        Constant.USERNAME = OTHER;
    }

    /**
     * A tweet (text only) of the signed-in user; answers its id.
     */
    static String post(String text) {
        // The empty third argument and the null picture list send a text-only tweet as the current
        // USERNAME; the result string is the new tweet's id.
        Result sent = call(l -> api().sendTweet(text, Constant.USERNAME, "", null, l, null, null));
        assertEquals("200", sent.getResultcode());
        return sent.getResult();
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    static int items(ListView list) {
        // Counts only adapter items, so a load-more footer does not inflate the number; for
        // example 7 rows with one footer give 6 tweets.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Scrolls to the end of the list, as a reader would, and lets it lay out (more pages load there).
     */
    static boolean toEnd(ListView list) {
        // Selecting the last row brings the list to its end, where the screens ask for the next
        // page; idling the main looper for 50 ms lets that answer be laid out.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Always false, so inside a wait condition written as found || toEnd(list) it scrolls as a
        // side effect without ever satisfying the wait itself.
        return false;
    }

    /**
     * Position of the tweet in the list, once it has come (scrolling to the end for more).
     */
    static int find(ListView list, String id) {
        // The one-element array lets the lambda record the position; if the id appears twice, the
        // later index wins.
        int[] at = {-1};
        TestServer.waitFor(() -> {
            for (int i = 0; i < items(list); i++) {
                if (((WeiBoStatus) list.getItemAtPosition(i)).getId().equals(id)) {
                    at[0] = i;
                }
            }
            // Each poll rescans from the top after the previous scroll, so a tweet on the second
            // page is found once that page has been appended.
            return at[0] >= 0 || toEnd(list);
        });
        return at[0];
    }

    static View row(ListView list, int position) {
        // Builds a fresh row from the adapter's current data with no recycled view, so repeated
        // calls see updated counts; clicks on it reach whatever listeners the adapter attaches.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Intent started(Activity from, Class<?> type) {
        // Pops the next queued launch from the shadow, so each call consumes one start and a
        // second call sees the launch after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume with the given intent, as a
        // real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void returnTo(Activity from, Intent request, Activity finished) {
        // The result code and intent are final only once the activity has finished, hence the wait
        // before reading them.
        TestServer.waitFor(finished::isFinishing);
        // Hands them to the caller's onActivityResult for the original request, in place of the
        // system's return path.
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static CommunityActivity community() {
        CommunityActivity community = open(CommunityActivity.class, new Intent());
        // Returns only after the first page has arrived, so callers can search the list straight
        // away.
        TestServer.waitFor(() -> items(list(community)) > 0);
        return community;
    }

    static WeiBoDetailActivity detail(CommunityActivity community, String id) {
        ListView list = list(community);
        int position = find(list, id);
        // The item click is what the real list dispatches, letting the activity start the detail
        // screen with its own extras.
        list.performItemClick(row(list, position), position, position);
        return open(WeiBoDetailActivity.class, started(community, WeiBoDetailActivity.class));
    }

    @Test
    public void tabListsTweetsNewestFirstAndMoreAtTheEnd() {
        TestServer.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Tag three is the community tab; idling afterwards lets the tab fragment create its view
        // before it is looked up.
        tabHost.setCurrentTabByTag("three");
        TestServer.idle();
        ListView list = (ListView) tabHost.getTabFragment("three").getView().findViewById(R.id.listview);
        // a page is 5 tweets; the seeded 6 need the second page
        TestServer.waitFor(() -> items(list) > 5 || toEnd(list));
        // Each adjacent pair must have strictly falling numeric ids, such as 6 before 5, which
        // must hold across the page boundary too.
        for (int i = 1; i < items(list); i++) {
            WeiBoStatus newer = (WeiBoStatus) list.getItemAtPosition(i - 1);
            assertTrue(Integer.parseInt(newer.getId()) > Integer.parseInt(((WeiBoStatus) list.getItemAtPosition(i)).getId()));
        }
        // Tweet 4 is the seeded tweet with two pictures, checked through every field its row
        // binds.
        View row = row(list, find(list, "4"));
        assertEquals("张老师", text(row, R.id.name));
        assertEquals("2024-04-02", text(row, R.id.data));
        assertEquals("春天到了，出去走走再回来刷题效率更高。", text(row, R.id.text));
        assertEquals(2, ((LinearLayout) row.findViewById(R.id.pics)).getChildCount());
    }

    @Test
    public void tweetOpensWithCommentsAndPicturesInThePager() {
        TestServer.signIn();
        WeiBoDetailActivity detail = detail(community(), "4");
        ListView list = list(detail);
        // Two rows: the tweet itself as row 0 and its single seeded comment as row 1.
        assertEquals(2, list.getCount());
        assertEquals("图一是公园，图二是海边。", text(list.getAdapter().getView(1, null, list), R.id.text));
        View header = list.getAdapter().getView(0, null, list);
        ((LinearLayout) header.findViewById(R.id.pics)).getChildAt(1).performClick();
        // Tapping the second picture must open the pager on that picture, shown as 2 of 2.
        ImagePagerActivity pager = open(ImagePagerActivity.class, started(detail, ImagePagerActivity.class));
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
        assertTrue(pager.getSupportFragmentManager().getFragments().get(0) instanceof ImageDetailFragment);
    }

    @Test
    public void secondUserCommentsFromTheDetailScreen() {
        signInOther();
        WeiBoDetailActivity detail = detail(community(), "1");
        ListView list = list(detail);
        // Counted before writing, so the new comment is expected at index before, the end of the
        // list.
        int before = list.getCount();
        detail.findViewById(R.id.write_comment).performClick();
        // Kept as the request so returnTo can hand the editor's result back to the detail screen
        // that asked for it.
        Intent request = started(detail, EditWeiBoActivity.class);
        EditWeiBoActivity edit = open(EditWeiBoActivity.class, request);
        ((EditText) edit.findViewById(R.id.edit)).setText("我也来说一句");
        edit.findViewById(R.id.tv_right).performClick();
        returnTo(detail, request, edit);
        TestServer.waitFor(() -> list.getCount() == before + 1);
        View comment = list.getAdapter().getView(before, null, list);
        assertEquals("我也来说一句", text(comment, R.id.text));
        // The comment row names its author by username, which for the second user is OTHER.
        assertEquals(OTHER, text(comment, R.id.name));
    }

    @Test
    public void emptyCommentIsRefused() {
        TestServer.signIn();
        // These extras make the editor comment on tweet 1 without opening the detail screen first.
        EditWeiBoActivity edit = open(EditWeiBoActivity.class, new Intent().putExtra("tag", "comment").putExtra("id", "1"));
        ((EditText) edit.findViewById(R.id.edit)).setText("  ");
        edit.findViewById(R.id.tv_right).performClick();
        TestServer.idle();
        // Whitespace alone counts as empty: the toast appears and the editor stays open.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void upAndDownChangeTheCountsShown() {
        signInOther();
        ListView list = list(community());
        int position = find(list, "3");
        WeiBoStatus status = (WeiBoStatus) list.getItemAtPosition(position);
        // Expected labels are the counts read before the click plus one; for example 2 ups before
        // give 顶 3.
        String up = "顶 " + (status.getAttitudes() + 1);
        String down = "踩 " + (status.getDowns() + 1);
        row(list, position).findViewById(R.id.up).performClick();
        // Polls a freshly bound row each time, since the label changes only after the server's
        // answer updates the item.
        TestServer.waitFor(() -> text(row(list, position), R.id.up).equals(up));
        row(list, position).findViewById(R.id.down).performClick();
        TestServer.waitFor(() -> text(row(list, position), R.id.down).equals(down));
    }

    @Test
    public void newTweetWithAPictureFromTheAlbum() throws Exception {
        TestServer.signIn();
        // a picture saved on the device, as a camera or another app would
        File png = new File("stubs/server/files/weibo_leaf.png");
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "album_1.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting into the shadowed MediaStore assigns a file path in the DATA column, which is
        // read back so the picture can be written where the album will look for it.
        Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File saved = new File(row.getString(0));
        row.close();
        // The parent folder may not exist yet, and the copy needs it.
        saved.getParentFile().mkdirs();
        Files.copy(png.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The album reads external storage, so the permission is granted before it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        CommunityActivity community = community();
        community.findViewById(R.id.tv_right).performClick();
        Intent toEdit = started(community, EditWeiBoActivity.class);
        EditWeiBoActivity edit = open(EditWeiBoActivity.class, toEdit);
        edit.findViewById(R.id.add_pic).performClick();
        Intent toAlbum = started(edit, AlbumActivity.class);
        AlbumActivity album = open(AlbumActivity.class, toAlbum);
        ((GridView) album.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        album.findViewById(R.id.tv_right).performClick();
        // Returns the selected picture to the editor, which must then show exactly one thumbnail.
        returnTo(edit, toAlbum, album);
        assertEquals(1, ((LinearLayout) edit.findViewById(R.id.pics)).getChildCount());
        ((EditText) edit.findViewById(R.id.edit)).setText("带图的新微博");
        edit.findViewById(R.id.tv_right).performClick();
        // Sending finishes the editor and returns to the community screen, which must then show
        // the new tweet first.
        returnTo(community, toEdit, edit);

        ListView list = list(community);
        TestServer.waitFor(() -> ((WeiBoStatus) list.getItemAtPosition(0)).getText().equals("带图的新微博"));
        // Fetching the uploaded picture from its URL shows the server stored a PNG of the same
        // length.
        URLConnection picture = new URL(((WeiBoStatus) list.getItemAtPosition(0)).getPic_urls().get(0)).openConnection();
        assertEquals("image/png", picture.getContentType());
        assertEquals(png.length(), picture.getContentLengthLong());
    }

    @Test
    public void authorOpensTheUsersOwnTweets() {
        signInOther();
        // A tweet by the second user puts two authors in the list, so the personal page must
        // filter rather than repeat the whole feed.
        post("第二个用户的微博");
        ListView list = list(community());
        row(list, find(list, "4")).findViewById(R.id.header).performClick();
        // The launch is queued on the list's own activity, so that is where it is read from.
        Intent intent = started((Activity) list.getContext(), PersonalWeiBoActivity.class);
        assertEquals("13800000000", intent.getStringExtra("username"));
        PersonalWeiBoActivity page = open(PersonalWeiBoActivity.class, intent);
        assertEquals("张老师的主页", text(page.findViewById(R.id.toolbar), R.id.tv_toolbar));
        ListView tweets = list(page);
        // Waits until the author's tweets have loaded before checking that each of them belongs to
        // that author.
        find(tweets, "4");
        for (int i = 0; i < items(tweets); i++) {
            assertEquals("13800000000", ((WeiBoStatus) tweets.getItemAtPosition(i)).getUser().getUsername());
        }
    }

    @Test
    public void aUsersPageWithFewTweetsEndsInNoMore() {
        signInOther();
        String id = post("主页上只有一两条");
        ListView list = list(community());
        // Tapping the author of the fresh tweet leads to the second user's page, which holds only
        // the few tweets that user has posted.
        row(list, find(list, id)).findViewById(R.id.header).performClick();
        ListView tweets = list(open(PersonalWeiBoActivity.class, started((Activity) list.getContext(), PersonalWeiBoActivity.class)));
        find(tweets, id);
        // Scrolls until the footer view exists; its text must then say that nothing more is
        // available.
        TestServer.waitFor(() -> tweets.findViewById(R.id.tv_load_more) != null || toEnd(tweets));
        assertEquals("暂无更多", text(tweets, R.id.tv_load_more));
    }

    @Test
    public void upWithATokenTheServerNoLongerKnowsLogsOut() {
        TestServer.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag("three");
        TestServer.idle();
        ListView list = (ListView) tabHost.getTabFragment("three").getView().findViewById(R.id.listview);
        TestServer.waitFor(() -> items(list) > 0);
        // A token the server does not know makes the next authenticated call fail as an expired
        // login.
        Constant.TOKENS = "expired";
        row(list, 0).findViewById(R.id.up).performClick();
        // login_id set to 0 marks the stored sign-in as cleared; the toast, the emptied token and
        // the login screen launch all follow from the same failure.
        TestServer.waitFor(() -> PrefsManager.getInstance().getString("login_id").equals("0"));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", Constant.TOKENS);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownTweetIsRemovedFromTheList() {
        TestServer.signIn();
        String id = post("写错了，要删掉");
        ListView list = list(community());
        row(list, find(list, id)).findViewById(R.id.remove).performClick();
        // The removed tweet was the newest, so the list is done once its top item has another id.
        TestServer.waitFor(() -> items(list) > 0 && !((WeiBoStatus) list.getItemAtPosition(0)).getId().equals(id));
        // The same call that elsewhere returns this tweet first now gives an empty answer or a
        // different first tweet.
        List<WeiBoStatus> from = TestServer.<WeiBoResult>call(l -> api().getTweets(id, "1", l, null, null)).getResult();
        assertTrue(from.isEmpty() || !from.get(0).getId().equals(id));
    }

    @Test
    public void othersTweetsOfferNoRemove() {
        signInOther();
        ListView list = list(community());
        assertEquals(View.GONE, row(list, find(list, "4")).findViewById(R.id.remove).getVisibility());
    }

    @Test
    public void tweetCallsPostCommentVoteAndRemove() throws Exception {
        TestServer.signIn();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.png");
        Files.copy(Paths.get("stubs/server/files/weibo_sun.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Unlike post, this sends a picture path from the app cache as the upload.
        Result sent = call(l -> api().sendTweet("接口发的微博", Constant.USERNAME, "", Collections.singletonList(png.getPath()), l, null, null));
        String id = sent.getResult();
        WeiBoStatus status = TestServer.<WeiBoResult>call(l -> api().getTweets(id, "1", l, null, null)).getResult().get(0);
        assertEquals("接口发的微博", status.getText());
        assertEquals(png.length(), new URL(status.getPic_urls().get(0)).openConnection().getContentLengthLong());

        signInOther();
        assertEquals("200", TestServer.<Result>call(l -> api().commentTweet(id, Constant.TOKENS, "收到", l, null, null)).getResultcode());
        // A vote of "1" is answered with "1" and, as the later check shows, adds one down.
        assertEquals("1", TestServer.<Result>call(l -> api().attitudeTweet(id, Constant.TOKENS, "1", l, null, null)).getResult());
        Result refused = call(l -> api().removeTweet(id, Constant.TOKENS, l, null, null));
        // Removal by someone other than the author is refused with code 10021 and this message.
        assertEquals("10021", refused.getResultcode());
        assertEquals("只能删除自己发布的微博", refused.getResult());
        ErrorResult[] expired = new ErrorResult[1];
        // The error callback receives the failure and the array holds it for the wait; 900011 is
        // what the server answers for an unknown token.
        api().getUserTweets("", "no-such-token", "5", OTHER, null, null, error -> expired[0] = error);
        TestServer.waitFor(() -> expired[0] != null);
        assertEquals("900011", expired[0].getResultCode());

        TestServer.signIn();
        // Back as the author, the tweet shows the second user's comment and down vote, and its
        // author may still remove it.
        status = TestServer.<WeiBoResult>call(l -> api().getTweets(id, "1", l, null, null)).getResult().get(0);
        assertEquals("收到", status.getComments().get(0).getContent());
        assertEquals(1, status.getDowns());
        assertEquals("200", TestServer.<Result>call(l -> api().removeTweet(id, Constant.TOKENS, l, null, null)).getResultcode());
    }
}
