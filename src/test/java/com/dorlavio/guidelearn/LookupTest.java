/*
 * Checks the guide app's lookup paths: typing a number, speaking it, scanning it, the answer web
 * page and the paged history list. Each path should end by starting the answer activity with the
 * number as questId, which answerOpened reads off the next started intent. Speech results are
 * injected through Robolectric's shadow recognizer, and history pages come from the base class's
 * routes.
 */
package com.dorlavio.guidelearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavio.guidelearn.activity.HistoryActivity;
import com.dorlavio.guidelearn.activity.MainActivity;
import com.dorlavio.guidelearn.activity.NewAnswerActivity;
import com.dorlavio.guidelearn.constants.GlobalConstant;
import com.dorlavio.guidelearn.utils.PreferenceUtils;
import com.dorlavio.guidelearn.utils.SpeechHelper;
import com.renrevex.reg.OCRCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LookupTest extends ServiceTestBase {

    /**
     * Idles the main looper after setup so work posted during creation has run before any click.
     */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Takes the next started intent, so each call consumes it; returns null when nothing was
     * started and otherwise also asserts that the answer screen was the one started.
     */
    private static String answerOpened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(NewAnswerActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("questId");
    }

    @Test
    public void typedNumberOpensAnswer() {
        MainActivity main = main();
        // Empty input must not open the answer screen.
        main.findViewById(R.id.btn_confirm).performClick();
        assertNull(answerOpened(main));
        ((EditText) main.findViewById(R.id.dxh_input)).setText("20170512");
        main.findViewById(R.id.btn_confirm).performClick();
        assertEquals("20170512", answerOpened(main));
    }

    private static void say(MainActivity main, String text) {
        // The helper is released before each click so every utterance starts from the same
        // released state, and the latest shadow recognizer receives the results.
        SpeechHelper.getInstance(main).release();
        main.findViewById(R.id.tv_startIflyTec).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        // One candidate under RESULTS_RECOGNITION, the key the platform uses for recognition
        // results.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voiceInputFillsNumberAndOpensAnswer() {
        MainActivity main = main();
        // A non-numeric result is copied into the input field but opens nothing.
        say(main, "二零");
        assertEquals("二零", ((EditText) main.findViewById(R.id.dxh_input)).getText().toString());
        assertNull(answerOpened(main));
        say(main, "20170512");
        assertEquals("20170512", answerOpened(main));

        // With no active network the recognised number is refused with a network toast instead of
        // opening the answer.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        say(main, "20170513");
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(answerOpened(main));

        // A recognition error must not open anything either.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNull(answerOpened(main));
    }

    @Test
    public void cameraResultOpensAnswer() {
        MainActivity main = main();
        main.findViewById(R.id.btn_ocr).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OCRCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner receives the app's title colour in KEY_MAIN_COLOR; with 0 as the default a
        // missing extra fails the check.
        assertEquals(main.getResources().getColor(R.color.title_green), scan.getIntExtra("KEY_MAIN_COLOR", 0));
        // The scanned number comes back with RESULT_OK under the bc_dxh_reg extra.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("bc_dxh_reg", "20170512"));
        assertEquals("20170512", answerOpened(main));
    }

    @Test
    public void answerPageLoadsNumberAndBackCloses() {
        NewAnswerActivity answer = Robolectric.buildActivity(NewAnswerActivity.class,
                new Intent().putExtra("questId", "20170512")).setup().get();
        WebView webView = (WebView) answer.findViewById(R.id.webview);
        // The page URL is ANSWER_URL with the question id appended directly, without a separator.
        assertEquals(GlobalConstant.ANSWER_URL + "20170512", shadowOf(webView).getLastLoadedUrl());
        answer.findViewById(R.id.iv_back).performClick();
        assertTrue(answer.isFinishing());
    }

    /**
     * Builds one history row as JSON; sid is the number with an s prefix.
     */
    private static String row(String dxh, String time) {
        return "{\"userId\":123456,\"checkTime\":\"" + time + "\",\"dxh\":\"" + dxh
                + "\",\"previewImgPath\":\"https://guide.example/p.png\",\"sid\":\"s" + dxh + "\"}";
    }

    @Test
    public void historyPagesUntilMaxPage() throws Exception {
        // Page 1 holds two rows and maxPage is 2, so exactly one more page can load. The trailing
        // & in the key stops page=1 from also matching a request such as page=10&.
        answer("page=1&", "{\"success\":true,\"maxPage\":2,\"rows\":[" + row("101", "2017-05-12 09:00:00") + ","
                + row("102", "2017-05-12 08:00:00") + "],\"message\":\"\"}");
        answer("page=2&", "{\"success\":true,\"maxPage\":2,\"rows\":[" + row("103", "2017-05-11 10:00:00") + "],\"message\":\"\"}");
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "userId", "4711");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 3);
        // The first request carries the stored userId, page 1 and a page size of 10, in that
        // order.
        assertEquals("userId=4711&page=1&rows=10", takeRequest().getBody().readUtf8());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("导学号  101", ((TextView) first.findViewById(R.id.text_dxh)).getText().toString());
        // A row shows its date header only when its day differs from the row above: rows 0 and 1
        // share a day, so row 1 hides it, while row 2 from page 2 is on another day and shows it.
        assertEquals("2017年5月12日", ((TextView) first.findViewById(R.id.text_month)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.text_month).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.text_month).getVisibility());

        // Paging hangs on the scroll listener: selecting the last row and reporting an idle scroll
        // loads the next page.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.text_month).getVisibility());
        list.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Once maxPage has been reached, a further idle scroll only toasts that there is no more
        // history.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("没有更多历史记录", ShadowToast.getTextOfLatestToast());

        // This row view was never attached to the list, so the click reaching the answer shows the
        // listener sits on the row itself.
        list.getAdapter().getView(2, null, list).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals("103", next.getStringExtra("questId"));
    }

    @Test
    public void historyErrorsToast() throws Exception {
        // With success false the server's message is toasted.
        answer("page=1&", "{\"success\":false,\"message\":\"没有查询记录\"}");
        Robolectric.buildActivity(HistoryActivity.class).setup();
        await(() -> "没有查询记录".equals(ShadowToast.getTextOfLatestToast()));
        // With no routes the dispatcher answers 404, which must yield the generic request-failed
        // toast.
        routes.clear();
        Robolectric.buildActivity(HistoryActivity.class).setup();
        await(() -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
