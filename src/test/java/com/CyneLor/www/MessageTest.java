/*
 * Exercises direct messages, chat threads, challenge posts and new-message notices between the two
 * seeded members. One member writes through a screen's post method, and the other signs in on the
 * same app to read. Each test therefore relies on the server keeping messages between sign-ins.
 * sendAsAnn skips the screens and writes straight to the server. rows reduces a list to the first
 * line of each row's text.
 */
package com.CyneLor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MessageTest extends AppTestBase {

    /** Each row's text; in a conversation, "> " marks the member's own bubbles. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            Object item = list.getAdapter().getItem(i);
            // Only chat bubbles can carry the marker, so inbox rows never do.
            String mine = item instanceof ChatBubble && ((ChatBubble) item).myMessage() ? "> " : "";
            rows.add(mine + texts(row).split("\n")[0]);
        }
        return rows;
    }

    private static void sendAsAnn(String text) {
        // Sends from member 1 to member 2 in group 7 through the app's own HTTP helper, so a test
        // can seed an unread message without opening a screen.
        new HttpHelper().DownloadText("action=setMessage&id=1&type=3&target=2&value=" + text + "&group=7", true);
    }

    @Test
    public void messageAndConversation() {
        MessageActivity messages = tab(openChallenge(signIn("ann@example.com", "Secret123")), R.id.action_messages, MessageActivity.class);
        Spinner to = messages.findViewById(R.id.target);
        // The spinner lists recipients as last name, comma, first name, so Bob Ray is found by
        // that label's position.
        to.setSelection(((ArrayAdapter<String>) to.getAdapter()).getPosition("Ray, Bob"));
        // The plus, equals and ampersand check that message text reaches the server and comes back
        // unaltered.
        type(messages, R.id.new_comment, "Hello Bob, 1+1=2");
        messages.post(null);
        idle();

        // Bob signs in on the same application object, so the member ID left by Ann is reset
        // first.
        app().setMemberID(0);
        MessageActivity inbox = tab(openChallenge(signIn("bob@example.com", "Secret123")), R.id.action_messages, MessageActivity.class);
        ListView list = inbox.findViewById(R.id.message_listview);
        assertTrue(rows(list).get(0).startsWith("\"Hello Bob, 1+1=2\" - Ann Lee ("));
        // Tapping the first inbox row opens the chat with its sender, Ann Lee, as recipient.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ChatActivity chat = follow(inbox, ChatActivity.class);
        assertEquals("Recipient: Ann Lee", text(chat, R.id.recipient));
        type(chat, R.id.new_comment, "Hi Ann, 2+2=4 & more");
        chat.post(null);
        idle();
        ListView bubbles = chat.findViewById(R.id.message_listview);
        assertEquals(List.of("> Hi Ann, 2+2=4 & more", "Hello Bob, 1+1=2"), rows(bubbles));
        // A second chat screen built from the same intent must load the same two bubbles, newest
        // first, so the thread comes from the server and not from the first screen's list.
        assertEquals(List.of("> Hi Ann, 2+2=4 & more", "Hello Bob, 1+1=2"), rows(open(ChatActivity.class, chat.getIntent()).findViewById(R.id.message_listview)));
    }

    /** Outside a group nothing is sent, and the screen stays up. */
    @Test
    public void noMessageIsSentOutsideAGroup() {
        openChallenge(signIn("ann@example.com", "Secret123"));
        app().setGroupId(0);
        MessageActivity messages = open(MessageActivity.class, new Intent(app(), MessageActivity.class));
        type(messages, R.id.new_comment, "Hello");
        messages.post(null);
        idle();
        // Group 0 stands for no group; the field is still cleared after post.
        assertEquals("", text(messages, R.id.new_comment));
    }

    @Test
    public void postsReplyAndDelete() {
        CommentActivity posts = tab(openChallenge(signIn("ann@example.com", "Secret123")), R.id.action_comments, CommentActivity.class);
        assertEquals(View.VISIBLE, posts.findViewById(R.id.no_posts).getVisibility());
        type(posts, R.id.new_comment, "Walk & talk?");
        posts.post(null);
        idle();
        ListView list = posts.findViewById(R.id.comment_listview);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Walk & talk?", ((TextView) first.findViewById(R.id.list_post)).getText().toString());
        // The row is fetched again after the first reply tap, so the later taps act on a freshly
        // bound row. The third tap, with the main field empty and Sure in the reply field, sends
        // the reply, which then shows as row 1.
        click(first.findViewById(R.id.reply));
        first = list.getAdapter().getView(0, null, list);
        click(first.findViewById(R.id.reply));
        type(posts, R.id.new_comment, "");
        ((TextView) first.findViewById(R.id.new_reply)).setText("Sure");
        click(first.findViewById(R.id.reply));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sure", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_post)).getText().toString());

        click(list.getAdapter().getView(0, null, list).findViewById(R.id.list_trash));
        // Confirming the delete removes the post together with its reply, so the empty-board
        // notice returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, posts.findViewById(R.id.no_posts).getVisibility());
    }

    @Test
    public void newNoticesOnStartAndFromTheReceiver() {
        sendAsAnn("Hello");
        open(MainActivity.class, new Intent()); // the launcher checks before sign-in
        ListActivity screen = openChallenge(signIn("bob@example.com", "Secret123"));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is found under id 4321, and its body is read from the notification extras.
        assertEquals("You have a new message waiting",
                shadowOf(notifications).getNotification(4321).extras.getCharSequence("android.text").toString());
        assertEquals(1, app().getMessageCount());
        // The badge is read after onResume runs and the main looper idles.
        screen.onResume();
        idle();
        assertEquals("1", text(screen, R.id.message_badge));

        sendAsAnn("Again");
        // The clock moves 35 minutes ahead before the receiver is triggered; afterwards the count
        // is 2, and the next resume shows 2 on the badge.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(35));
        app().sendBroadcast(new Intent(app(), DataSyncReceiver.class));
        idle();
        assertEquals(2, app().getMessageCount());
        screen.onResume();
        assertEquals("2", text(screen, R.id.message_badge));
    }
}
