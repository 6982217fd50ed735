/*
 * Robolectric tests that drive the library's toast, card dialog, drawn-shape views, permission
 * helper, soft-keyboard toggle, timer and call-sound singletons, dialog sizing and Glide option
 * helpers, each against the activity made fresh in setUp. Shape views are built either from an
 * AttributeSetBuilder through rect or in code. Their drawn state is flattened into one string by
 * look or circle, so a single assertEquals checks colour, radii and stroke together. Several tests
 * touch shared statics (CustomToast's toasts, TimeManager, CallManager), so they reset or stop
 * them before use.
 */
package com.example.mylibrary.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.mylibrary.Harness;
import com.example.mylibrary.Managers.CallManager;
import com.example.mylibrary.Managers.TimeListener;
import com.example.mylibrary.Managers.TimeManager;
import com.example.mylibrary.R;
import com.example.mylibrary.permissions.PermissionUtil;
import com.example.mylibrary.tools.glide.GlideRoundTransform;
import com.example.mylibrary.tools.statistical.circle.Circle_View;
import com.example.mylibrary.tools.statistical.rect.CanvasI;
import com.example.mylibrary.tools.statistical.rect.CanvasL;
import com.example.mylibrary.tools.statistical.rect.CanvasR;
import com.example.mylibrary.tools.statistical.rect.CanvasT;
import com.example.mylibrary.tools.statistical.rect.CanvasUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Job 20: the widgets and helpers a host app uses directly or through the library's layouts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Rebuilt before every test; it is the context every widget, dialog and helper here is given.
     */
    private Activity act;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown and
        // views attached to a live window.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void timedToastTakesItsPlaceAndHidesAfterItsOwnDuration() throws Exception {
        // a fresh shared toast, not one an earlier test hid
        ReflectionHelpers.setStaticField(CustomToast.class, "mToast", null);
        // Expected place per tag: tag 1 is CENTER with y offset 0, tag 2 TOP with -100, tag 3
        // BOTTOM with 100. Gravity and offset are compared as one "gravity/offset" string, so a
        // failure shows both.
        int[] gravity = {Gravity.CENTER, Gravity.TOP, Gravity.BOTTOM}, y = {0, -100, 100};
        for (int tag = 1; tag <= 3; tag++) {
            CustomToast.showToast(act, "t" + tag, 1000, tag);
            Toast t = ShadowToast.getLatestToast();
            assertEquals(gravity[tag - 1] + "/" + y[tag - 1], t.getGravity() + "/" + t.getYOffset());
        }
        CustomToast.showToast(act, "t4", 1000, 4); // other tags keep the last place
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
        // Timeline: the last tagged toast was shown at 0 for 1000 ms. At 600 the resource form
        // replaces its text and restarts the 1000 ms, so the toast must still be up at 1200 and be
        // cancelled only at 1600, not at 1000.
        Harness.advance(600);
        CustomToast.showToast(act, R.string.call_accepted1, 1000); // a new text restarts the clock
        assertEquals("已续时", ShadowToast.getTextOfLatestToast());
        Harness.advance(600);
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        Harness.advance(400);
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        CustomToast.showToast(act, "a");
        CustomToast.showToast(act, "b"); // the plain form reuses its own toast, with no timer
        // The static CustomToast.toast field must be the very toast now shown, so the plain form's
        // toast can be reached through it.
        assertSame(CustomToast.toast, ShadowToast.getLatestToast());
        // 5000 ms is far past any timer set above, so a toast still uncancelled shows that nothing
        // schedules a hide for the plain form.
        Harness.advance(5000);
        assertEquals("b", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(CustomToast.toast).isCancelled());
    }

    @Test
    public void cardDialogCallsListenerForTypes0And3AndPassesBackFor0Only() {
        // Each listener call is recorded as the dialog type, plus " timea" when the clicked view's
        // rl_timea row is visible, or as type + " back" from onKeyDown.
        List<String> got = new ArrayList<>();
        for (int type : new int[]{0, 1, 3}) {
            CardDialog d = new CardDialog(act, R.style.dialog, type, R.layout.hint_pay, false,
                    new CardDialog.OnCloseListener1() {
                        @Override
                        public void onClick(Dialog dialog, View view) {
                            boolean timea = view.findViewById(R.id.rl_timea).getVisibility() == View.VISIBLE;
                            got.add(type + (timea ? " timea" : ""));
                        }

                        @Override
                        public void onKeyDown() {
                            got.add(type + " back");
                        }
                    });
            d.show();
            // A static handle must point at the dialog just shown, so each pass replaces the
            // previous one.
            assertSame(d, CardDialog.instance);
            assertTrue(d.findViewById(R.id.tv_confirm) != null);
            // Touching outside must not dismiss the dialog.
            assertFalse(shadowOf(d).isCancelableOnTouchOutside());
            // MENU goes before BACK. The final list allows only one onKeyDown call per pass, and
            // only for type 0.
            d.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // Type 0 records one onClick and one back, type 3 one onClick with rl_timea visible, and
        // type 1 nothing at all.
        assertEquals(Arrays.asList("0", "0 back", "3 timea"), got);
    }

    @Test
    public void xmlStylesGiveCornersAndStroke() throws Exception {
        // Inflating a real layout checks the attributes as the library's own XML sets them. Here
        // ll_order comes out ff3949ab with radius 40 and no stroke.
        View order = LayoutInflater.from(act).inflate(R.layout.activity_voice_call_teacher, null)
                .findViewById(R.id.ll_order);
        assertEquals("ff3949ab r40.0 null s0 0", look(order));
        // Expected tails by corner_style for rect's attributes (radius 12, stroke 3, corners 1 to
        // 4). Style 0 uses the single radius with no stroke, and 1 adds the width-3 stroke in the
        // default colour. Style 2 uses the four corners, each written twice as an x,y pair, with
        // no stroke. Style 3 adds the stroke in the stroke_color that rect sets only for it.
        String[] want = {"r12.0 null s0 0", "r12.0 null s3 fff2f2f2",
                "r0.0 [1.0, 1.0, 2.0, 2.0, 3.0, 3.0, 4.0, 4.0] s0 0",
                "r0.0 [1.0, 1.0, 2.0, 2.0, 3.0, 3.0, 4.0, 4.0] s3 ff00ff00"};
        // All five rect classes must draw alike from the same attributes.
        for (Class<?> c : Arrays.asList(CanvasI.class, CanvasL.class, CanvasR.class, CanvasT.class,
                CanvasUtil.class)) {
            for (int style = 0; style < 4; style++) {
                // no back_ground (nor stroke_color below 3): the colour "background", not its id
                assertEquals(c + " " + style, "fff2f2f2 " + want[style], look(rect(c, style)));
            }
        }
        // With no attributes the centre is (100,150), the 201x300 layout halved with integer
        // division. The paint is FILL, with the default width 8 and colour fff2f2f2.
        Circle_View fill = new Circle_View(act, Robolectric.buildAttributeSet().build());
        assertEquals("100.0,150.0,100.0 FILL 8.0 fff2f2f2", circle(fill));
        // circleradius, strokeopen and strokewidth turn it into a radius-30 outline of width 5 in
        // the given colour.
        Circle_View ring = new Circle_View(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circle_background, "#ff112233").addAttribute(R.attr.circleradius, "30")
                .addAttribute(R.attr.strokeopen, "true").addAttribute(R.attr.strokewidth, "5").build());
        assertEquals("100.0,150.0,30.0 STROKE 5.0 ff112233", circle(ring));
    }

    @Test
    public void settersTakeColourResourceIds() throws Exception {
        CanvasT t = (CanvasT) rect(CanvasT.class, 1);
        // The setters take colour resource ids, not colours: vm_pay resolves to ff1e88e5 and
        // colors7 to ffe53935. The two-argument setbackground also sets the single radius to 20,
        // and setstroke(id, width) sets a width-2 stroke.
        t.setbackground(R.color.vm_pay, 20);
        t.setstroke(R.color.colors7, 2);
        assertEquals("ff1e88e5 r20.0 null s2 ffe53935", look(t));
        // The three-argument setstroke takes the radius first, then the colour id and width. The
        // one-argument setbackground changes only the fill and keeps radius 30.
        t.setstroke(30, R.color.colors4, 6);
        t.setbackground(R.color.vm_pay_order);
        assertEquals("ff3949ab r30.0 null s6 ffe0e0e0", look(t));
        CanvasUtil u = (CanvasUtil) rect(CanvasUtil.class, 3);
        // The corner form takes four radii, and each is written twice into the eight-value x,y
        // array, e.g. 5 becomes 5.0, 5.0.
        u.setbackground(R.color.colors7, 5, 6, 7, 8);
        assertEquals("ffe53935 r0.0 [5.0, 5.0, 6.0, 6.0, 7.0, 7.0, 8.0, 8.0] s3 ff00ff00", look(u));
        // setstroke with four radii replaces the stroke and all corners but leaves the colors7
        // fill set above.
        u.setstroke(R.color.vm_pay, 1, 9, 9, 9, 9);
        assertEquals("ffe53935 r0.0 [9.0, 9.0, 9.0, 9.0, 9.0, 9.0, 9.0, 9.0] s1 ff1e88e5", look(u));
        Circle_View c = new Circle_View(act, Robolectric.buildAttributeSet().build());
        // Only the colour changes here. Passing true to the two-argument form switches the paint
        // to STROKE, while the width stays at 8.
        c.setbackground(R.color.colors7);
        assertEquals("100.0,150.0,100.0 FILL 8.0 ffe53935", circle(c));
        c.setbackground(R.color.vm_pay, true);
        assertEquals("100.0,150.0,100.0 STROKE 8.0 ff1e88e5", circle(c));
        // Built with only a Context, each rect view falls back to radius 10 and no stroke.
        for (Class<?> k : Arrays.asList(CanvasI.class, CanvasL.class, CanvasR.class, CanvasT.class,
                CanvasUtil.class)) { // made in code: the attributes' defaults
            View v = (View) k.getConstructor(Context.class).newInstance(act);
            k.getMethod("setbackground", int.class).invoke(v, R.color.colors7);
            assertEquals(k + "", "ffe53935 r10.0 null s0 0", look(v));
        }
        // The Context-only constructor gives the same circle as an empty attribute set.
        c = new Circle_View(act);
        c.setbackground(R.color.vm_pay);
        assertEquals("100.0,150.0,100.0 FILL 8.0 ff1e88e5", circle(c));
    }

    @Test
    public void permissionsAreRequestedOnlyWhenMissing() {
        String cam = Manifest.permission.CAMERA, mic = Manifest.permission.RECORD_AUDIO;
        // Only the camera is granted, so the microphone stays missing in every check below.
        shadowOf(act.getApplication()).grantPermissions(cam);
        assertTrue(PermissionUtil.checkSelfPermissions(act, cam));
        assertFalse(PermissionUtil.checkSelfPermissions(act, mic, cam));
        // getDeniedPermissions gives null, not an empty list, when nothing is denied; otherwise it
        // lists only the missing names.
        assertNull(PermissionUtil.getDeniedPermissions(act, cam));
        assertEquals(Collections.singletonList(mic), PermissionUtil.getDeniedPermissions(act, cam, mic));
        // When all permissions are held, requestPermissions returns true and asks nothing.
        // Otherwise it returns false and asks only for the denied ones, using the given request
        // code.
        assertTrue(PermissionUtil.requestPermissions(act, 5, cam));
        assertNull(shadowOf(act).getLastRequestedPermission());
        assertFalse(PermissionUtil.requestPermissions(act, 5, cam, mic));
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        assertArrayEquals(new String[]{mic}, asked.requestedPermissions);
    }

    @Test
    public void softKeyboardOpensOnTheFocusedViewAndCloses() {
        EditText field = new EditText(act);
        act.setContentView(field);
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle is called on a bare JiLuActivity made with new, with the started activity and
        // the field passed in. true focuses the field and shows the input method, and false hides
        // it.
        new JiLuActivity().toggleSoftKeyboard(act, field, true);
        assertTrue(field.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        new JiLuActivity().toggleSoftKeyboard(act, field, false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /**
     * The timeout bounds the waits below, which run in real time through Thread.sleep and waitFor.
     */
    @Test(timeout = 15000)
    public void timeCountersTickApartAndStopAlone() throws Exception {
        TimeManager tm = TimeManager.getInstance();
        // TimeManager is a singleton, so any counter left running by another test is stopped
        // before counting starts.
        tm.stopCallTime();
        tm.stopLiveTime();
        tm.stopUpdataTime();
        // StringBuffer is synchronized, so appends from whichever thread delivers the callbacks
        // cannot collide.
        StringBuffer ticks = new StringBuffer();
        TimeListener l = new TimeListener() {
            public void TIMER() { ticks.append('c'); }
            public void UPDATA() { ticks.append('u'); }
            public void LIVE_TIMER() { ticks.append('l'); }
        };
        tm.startCallTime(act, l);
        tm.startLiveTime(act, l);
        tm.startUpdataTime(act, l);
        try {
            Harness.waitFor(() -> tm.getCallTime() > 0 && tm.getLiveTime() > 0 && tm.getUpdataTime() > 0);
            // After stop and a doubled start, the live count begins again from 0. waitFor sees it
            // reach 1, and it must still be 1 after 300 ms more, so the second start replaced the
            // tick rather than adding one.
            tm.stopLiveTime();
            tm.startLiveTime(act, l);
            tm.startLiveTime(act, l); // a screen that starts again replaces its tick
            Harness.waitFor(() -> tm.getLiveTime() > 0);
            Thread.sleep(300);
            assertEquals(1, tm.getLiveTime());
            tm.stopLiveTime();
            // The call and update counters must keep rising after the live one stops, so stopping
            // one leaves the others running; the stopped live count reads 0.
            int call = tm.getCallTime(), upd = tm.getUpdataTime();
            Harness.waitFor(() -> tm.getCallTime() > call && tm.getUpdataTime() > upd);
            assertEquals(0, tm.getLiveTime());
            Harness.idle();
            String s = ticks.toString();
            assertTrue(s, s.contains("c") && s.contains("u") && s.contains("l"));
        } finally {
            tm.stopCallTime();
            tm.stopUpdataTime();
        }
    }

    @Test
    public void ringWaitsForItsSoundInEachNewPoolAndResetLeavesSpeakerOn() throws Exception {
        CallManager cm = CallManager.getInstance();
        for (int init = 0; init < 2; init++) { // a second init_im makes a new pool
            cm.init(act);
            // soundPool is private, so it is read by reflection to reach its shadow.
            SoundPool pool = ReflectionHelpers.getField(cm, "soundPool");
            // Nothing plays before the pool reports the sound loaded. Two playbacks are expected
            // after the second call: the waiting request plays on load, and the second call plays
            // at once.
            cm.attemptPlayCallSound();
            assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sound_call_incoming));
            shadowOf(pool).notifyResourceLoaded(R.raw.sound_call_incoming, true);
            cm.attemptPlayCallSound(); // once loaded it plays at once
            assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.sound_call_incoming).size());
        }
        // The mode is first set to IN_COMMUNICATION, so reset's return to MODE_NORMAL can be seen;
        // speakerphone must still be on afterwards.
        AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        cm.reset();
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-xhdpi")
    public void dialogsAreSizedAgainstThe720x1280Design() {
        // The qualifiers give 540x960 dp at xhdpi's 2x, i.e. 1080x1920 px, 1.5 times the 720x1280
        // design. So design 600 wide becomes 900, 640 high becomes 960, and 360x640 becomes
        // 540x960. -2 is WRAP_CONTENT and 17 is Gravity.CENTER.
        Dialog d = new Dialog(act);
        Constants_z z = Constants_z.getInstance();
        z.setDialogWindowAttr(act, d, 600);
        assertEquals("17 900x-2", size(d));
        z.setDialogWindowAttrh(act, d, 640);
        assertEquals("17 -2x960", size(d));
        z.setDialogWindowAttr(act, d, 360, 640);
        assertEquals("17 540x960", size(d));
    }

    @Test
    public void getlongtimeKeepsOnlyWhatItsPatternHas() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        // start is the current second with its millis zeroed, and took bounds how long the calls
        // lasted. Pattern 1 must be now cut to whole seconds within that span.
        long start = c.getTimeInMillis(), r1 = Constants_z.getlongtime(1), r4 = Constants_z.getlongtime(4);
        long took = new Date().getTime() - start;
        assertTrue(r1 % 1000 == 0 && r1 >= start && r1 - start <= took);
        // Pattern 4 keeps only the time of day, so it lands on 1 January 1970 at the current local
        // time.
        c.set(1970, Calendar.JANUARY, 1);
        assertTrue(r4 >= c.getTimeInMillis() && r4 - c.getTimeInMillis() <= took);
        c.setTimeInMillis(start);
        // Pattern 2 keeps the date and drops the time, giving today's local midnight. Pattern 3
        // also drops the day, giving midnight on the 1st of the month.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        assertEquals(c.getTimeInMillis(), Constants_z.getlongtime(2));
        c.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(c.getTimeInMillis(), Constants_z.getlongtime(3));
    }

    @Test
    public void glideOptionsCarryTheirTransformAndSize() {
        RequestOptions a = Constants_z.getAngle(), o = Constants_z.getCircle(8, 50),
                p = Constants_z.getCircle(8, 50, 30);
        // getAngle crops to a circle and turns off both disk and memory caching.
        assertTrue(a.getTransformations().get(Bitmap.class) instanceof CircleCrop);
        assertEquals(DiskCacheStrategy.NONE, a.getDiskCacheStrategy());
        assertFalse(a.isMemoryCacheable());
        // The one-argument getCircle uses the library's GlideRoundTransform, while the two- and
        // three-argument forms use Glide's RoundedCorners. These comparisons rely on each
        // transform's equals.
        assertEquals(new GlideRoundTransform(8), Constants_z.getCircle(8).getTransformations().get(Bitmap.class));
        assertEquals(new RoundedCorners(8), o.getTransformations().get(Bitmap.class));
        assertEquals(new RoundedCorners(8), p.getTransformations().get(Bitmap.class));
        // getCircle(radius, size) overrides to a square; getCircle(radius, width, height)
        // overrides to width by height.
        assertEquals("50x50 50x30", o.getOverrideWidth() + "x" + o.getOverrideHeight() + " "
                + p.getOverrideWidth() + "x" + p.getOverrideHeight());
    }

    /**
     * Builds a view through its (Context, AttributeSet) constructor with radius 12, stroke width 3
     * and corners 1 to 4. stroke_color is added only for style 3, so the other styles show the
     * default colour.
     */
    private View rect(Class<?> c, int style) throws Exception {
        AttributeSetBuilder set = Robolectric.buildAttributeSet().addAttribute(R.attr.corner_style, "" + style)
                .addAttribute(R.attr.corner_radius, "12").addAttribute(R.attr.stroke_width, "3")
                .addAttribute(R.attr.corner_Radius1, "1").addAttribute(R.attr.corner_Radius2, "2")
                .addAttribute(R.attr.corner_Radius3, "3").addAttribute(R.attr.corner_Radius4, "4");
        if (style == 3) {
            set.addAttribute(R.attr.stroke_color, "#ff00ff00");
        }
        return (View) c.getConstructor(Context.class, AttributeSet.class).newInstance(act, set.build());
    }

    /** Fill colour, corner radius, per-corner radii, stroke width and colour of the background. */
    private static String look(View v) {
        GradientDrawable g = (GradientDrawable) v.getBackground();
        ShadowGradientDrawable s = shadowOf(g);
        // Colours print as unpadded hex, so 0 means no stroke colour. getCornerRadii gives null
        // when only the single radius is in use.
        return Integer.toHexString(s.getLastSetColor()) + " r" + g.getCornerRadius() + " "
                + Arrays.toString(g.getCornerRadii()) + " s" + s.getStrokeWidth() + " "
                + Integer.toHexString(s.getStrokeColor());
    }

    /** The circle a 201 × 300 view draws: centre, radius, paint style, stroke width, colour. */
    private static String circle(Circle_View v) {
        StringBuilder s = new StringBuilder();
        // The view needs its size before drawing, because the circle is placed from it.
        v.layout(0, 0, 201, 300);
        // The anonymous Canvas records only drawCircle calls, so any other drawing is ignored and
        // each circle drawn is appended.
        v.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float r, Paint p) {
                s.append(x + "," + y + "," + r + " " + p.getStyle() + " " + p.getStrokeWidth() + " "
                        + Integer.toHexString(p.getColor()));
            }
        });
        return s.toString();
    }

    private static String size(Dialog d) {
        // These are the window attributes that the Constants_z setters write.
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        return lp.gravity + " " + lp.width + "x" + lp.height;
    }
}
