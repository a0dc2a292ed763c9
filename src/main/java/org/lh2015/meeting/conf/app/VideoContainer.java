/*
 * Arranges video viewer entries inside one ViewGroup according to a chosen layout type, and moves
 * a drawn "fake focus" between them with D-pad keys. Each child is a ViewerEntry that either wraps
 * a QRtcSurfaceViewViewer created from the shared QRtcClient or is a placeholder with no viewer.
 * Calls that add, remove, move or reconfigure entries end in adjustChildSize, which trims or pads
 * the child list to the count the current layout needs and then re-seats the focus index. During
 * measure and layout, getChildrenBounds calls a per-layout calculator that returns one Rect per
 * child and also rewrites each entry's neighbour links, which processKeyEvent then follows.
 */
package org.lh2015.meeting.conf.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.lh2015.meeting.utils.StrokeTextView;
import org.lh2015.qrtc.QRtcClient;
import org.lh2015.qrtc.QRtcSurfaceViewViewer;
import org.webrtc.RendererCommon;
import org.webrtc.RendererCommon.ScalingType;

public class VideoContainer extends ViewGroup {

    /**
     * Lower bound, in dp, for the label font size computed in setShowTextPosAndFontSize; any
     * smaller result is raised to it.
     */
    private static final int MIN_TEXT_FONT_SIZE = 12;

    public enum FreeSplitType {
        //
        // 自由平铺模式最大份数为6*6=36，支持6种拆分模式
        //
        AutoSplit	(0),	// 自动
        Split1		(1),	// 1等分
        Split4		(4),	// 4等分
        Split9		(9), 	// 9等分
        Split16		(16), 	// 16等分
        Split25		(25), 	// 25等分
        Split36		(36), 	// 36等分
        SplitMax	(36), 	// 36等分
        ;

        /**
         * Cell count of the split, read by adjustChildSize and getMaxCapacity. AutoSplit's 0 is
         * never used as a count there, because both methods test for AutoSplit first and use
         * mMaxUsefulChildCountWithFree instead.
         */
        private final int valueInt;

        FreeSplitType(int valueInt) {
            this.valueInt = valueInt;
        }

        public int value(){
            return this.valueInt;
        }

        /**
         * Maps a cell count back to a constant, overloading the valueOf(String) that every enum
         * has. 36 maps to Split36, so SplitMax, which shares that value, is never returned; any
         * other number gives null, which setFreeSplitType ignores.
         */
        public static FreeSplitType valueOf(int value) {
            switch (value) {
                case 0:
                    return AutoSplit;
                case 1:
                    return Split1;
                case 4:
                    return Split4;
                case 9:
                    return Split9;
                case 16:
                    return Split16;
                case 25:
                    return Split25;
                case 36:
                    return Split36;
                default:
                    return null;
            }
        }
    }

    public enum LExpandLevel {
        //
        // L型模式可扩展到12格
        //
        ExpandLevel1	(6),
        ExpandLevel2	(8),
        ExpandLevel3	(10),
        ExpandLevel4	(12);

        /**
         * Cell limit for the L and ReverseL layouts; adjustChildSize rounds the useful entry count
         * up to an even number no larger than this and no smaller than 6, and getMaxCapacity
         * returns it directly.
         */
        private final int valueInt;

        LExpandLevel(int valueInt) {
            this.valueInt = valueInt;
        }

        public int value(){
            return this.valueInt;
        }

        /**
         * Returns null for any value other than 6, 8, 10 or 12; setLExpandLevel ignores null.
         */
        public static LExpandLevel valueOf(int value) {
            switch (value) {
                case 6:
                    return ExpandLevel1;
                case 8:
                    return ExpandLevel2;
                case 10:
                    return ExpandLevel3;
                case 12:
                    return ExpandLevel4;
                default:
                    return null;
            }
        }
    }

    public enum RingExpandLevel {
        ExpandLevel1	(13),
        ExpandLevel2	(17),
        ExpandLevel3	(21);

        /**
         * Total cell count of the ring layout, centre cell included; getMaxCapacity returns it and
         * adjustChildSize caps the useful count by it.
         */
        private final int valueInt;

        RingExpandLevel(int valueInt) {
            this.valueInt = valueInt;
        }


        public int value(){
            return this.valueInt;
        }

        /**
         * Returns null for anything but 13, 17 or 21; setRingExpandLevel ignores null.
         */
        public static RingExpandLevel valueOf(int value) {
            switch (value) {
                case 13:
                    return ExpandLevel1;
                case 17:
                    return ExpandLevel2;
                case 21:
                    return ExpandLevel3;
                default:
                    return null;
            }
        }
    }

    public enum ShowTextFontSizeType {
        kSmall(0),	// 小号
        kMiddle(1), // 中号
        kBig(2), 	// 大号
        ;

        /**
         * setShowTextPosAndFontSize compares the constant itself, not this number, turning kSmall,
         * kMiddle and kBig into width factors of 1/4, about 1/3 and 1/2.
         */
        private final int valueInt;

        ShowTextFontSizeType(int valueInt) {
            this.valueInt = valueInt;
        }

        public int value(){
            return this.valueInt;
        }

        /**
         * Returns null for values other than 0, 1 and 2. A null type handed to
         * setShowTextFontSizeType is stored as is and then sizes labels like kMiddle, since only
         * kSmall and kBig change the default factor.
         */
        public static ShowTextFontSizeType valueOf(int value) {
            switch (value) {
                case 0:
                    return kSmall;
                case 1:
                    return kMiddle;
                case 2:
                    return kBig;
                default:
                    return null;
            }
        }
    }

    /**
     * FiveLeft and FiveRight share the AToN bounds calculator with a fixed five cells, and
     * AdaptiveNumbers reuses the Two, Free, L or AToN calculator depending on how many children it
     * holds.
     */
    public enum LayoutType
    {
        Free,			// 自由平铺，n*n等分格
        L,				// 'L'字型，可扩展到12格，用于一主多辅模式
        ReverseL,		// 逆'L'字型，可扩展到12格，用于一主多辅模式
        Ring,			// 环绕模式，环绕部分可扩展到21
        PIP,			// 画中画模式
        Standard,		// 标准模式，n个窗格横向或纵向等分
        Two,			// 只有两格平分模式，支持横向平分，也支持纵向平分
        ThreeTop,		// 顶部三格模式
        ThreeBottom,	// 底部三格模式
        FiveLeft,		// 五格模式
        FiveRight,		// 五格模式
        AToN,			// 大窗口+n个小窗口，根据宽高比决定用横向还是纵向切分
        AdaptiveNumbers // 自适应模式, 用于同一类型不同数量的显示且子窗口都是可见的
    }

    /**
     * onMoveFocusArrivedMargin comes from processKeyEvent when a key finds no neighbour;
     * onFocusAgainShow when adjustChildSize or applyViewer gives focus to an entry that lacked it;
     * onChildViewerRemoved from returnViewer with deliberate true, or from doRemoveViewer with
     * false.
     */
    public interface OnVideoContainerListener {
        void onMoveFocusArrivedMargin(VideoContainer container, int virtualKey);
        void onFocusAgainShow(VideoContainer container);
        void onChildViewerRemoved(VideoContainer container, QRtcSurfaceViewViewer childViewer, boolean deliberate);
    }

    /**
     * Thin level bar drawn across the top of a viewer entry's content column; setSignal stores the
     * level and triggers a redraw only when it changes.
     */
    static class VoiceSignalView extends View {

        /**
         * Level on a scale where 9 fills the whole width and 0 draws nothing.
         */
        int mLevel = 0;

        public VoiceSignalView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.FILL);
            // Integer arithmetic, multiplied before dividing: a 90 px wide view at level 3 draws
            // 90 * 3 / 9 = 30 px of green.
            Rect rect = new Rect(0, 0, getWidth() * mLevel/9, getHeight());
            canvas.drawRect(rect, paint);
        }

        public void setSignal(int level) {
            // An unchanged level returns before invalidate(), so repeated identical updates cost
            // no redraw.
            if (mLevel == level) {
                return;
            }
            mLevel = level;

            invalidate();
        }
    }

    /**
     * Inner rather than static, so each entry reads the container's current mBackgroundColor,
     * mFocusColor, mFocusSize, mShowTextFontSizeType and mBackgroundImage. The three constructors
     * make a placeholder with no viewer and no content column, a film-image entry showing a
     * picture, and a video entry whose viewer is created with a nested layout. Focus is drawn by
     * painting the entry's own background in mFocusColor and insetting the content by mFocusSize,
     * so the colour shows as a frame.
     */
    class ViewerEntry extends FrameLayout { // 子窗口包装入口

        final LinearLayout linearLayout;			// 窗口内容所处帧，空窗口（占位窗口）为空
        final View imageView;							// 窗口的背景图片
        VoiceSignalView signalView = null;				// 窗口上栏的声音信号
        StrokeTextView textView = null;				// 窗口的上栏文字，用户名称等
        /**
         * Label text kept even while textView is absent, so enableShowText can apply it when the
         * label view is created later.
         */
        String showText;

        final QRtcSurfaceViewViewer viewer;					// 窗口显示播放帧，空窗口为空

        boolean hasFocus = false;	// 窗口是否拥有焦点
        boolean hideFocus = false;	// 窗口的焦点是否为隐藏状态
        boolean fixed;				// 窗口是否为固定窗，即布局时不会被替换掉

        /**
         * Neighbour links for D-pad moves; each getChildrenBoundsWith* pass overwrites all four
         * for every entry it places, and processKeyEvent reads them. A null link marks an edge.
         */
        ViewerEntry leftViewer = null, rightViewer = null, topViewer = null, bottomViewer = null;

        // 生成空窗口（无视频内容）
        @SuppressLint("UseCompatLoadingForDrawables")
        public ViewerEntry(Context context) {
            // Placeholder constructor; viewer and linearLayout stay null, and isPlaceholder
            // depends on viewer being null.
            super(context);
            viewer = null;
            linearLayout = null;

            setBackgroundColor(mBackgroundColor);

            // The image resource id is 0 when the container was built from XML attributes, in
            // which case the placeholder is just a coloured frame with imageView null.
            if (mBackgroundImage != 0) {
                ImageView imageView;
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageDrawable(getResources().getDrawable(mBackgroundImage));
                this.imageView = imageView;
                addView(imageView);
            } else {
                this.imageView = null;
            }
        }

        // 生成有视频内容的窗口
        public ViewerEntry(Context context, QRtcClient qRtcClient, int imageResource) {
            super(context);

            setBackgroundColor(mBackgroundColor);

            // A vertical column whose first slot can later hold the signal bar, inserted at index
            // 0, while the weighted frame below it takes the remaining height.
            linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL); // 竖直方向排列
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.setBackgroundColor(mBackgroundColor);
            addView(linearLayout);

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setBackgroundColor(mBackgroundColor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Weight 1 with MATCH_PARENT makes this frame absorb whatever height the optional 4 px
            // signal bar leaves.
            lp.weight = 1;
            frameLayout.setLayoutParams(lp);
            linearLayout.addView(frameLayout);

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageResource != 0) {
                imageView.setImageDrawable(getResources().getDrawable(imageResource));
            }
            this.imageView = imageView;
            frameLayout.addView(imageView);

            // 自己的图片的窗口
            viewer = qRtcClient.createVideoViewer();
            // viewer has to be assigned before this call, because enableShowText returns early
            // while viewer is null.
            enableShowText(true);
        }

        // 生成有视频的窗口
        public ViewerEntry(Context context, QRtcClient qRtcClient, RendererCommon.ScalingType scalingType,
                           boolean enableHardwareScale) {
            super(context);
            // Video entries keep imageView null, which makes changeImage do nothing for them and
            // makes the focus inset apply to linearLayout.
            imageView = null;

            setBackgroundColor(mBackgroundColor);

            linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.setBackgroundColor(mBackgroundColor);
            addView(linearLayout);

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setBackgroundColor(mBackgroundColor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            frameLayout.setLayoutParams(lp);
            linearLayout.addView(frameLayout);

            // Centred inner layout passed to createVideoViewer together with the scaling type and
            // hardware-scale flag current when the entry is built.
            LinearLayout ll = new LinearLayout(context);
            ll.setGravity(Gravity.CENTER);
            ll.setBackgroundColor(mBackgroundColor);
            frameLayout.addView(ll);
            viewer = qRtcClient.createVideoViewer(scalingType, enableHardwareScale, ll);
        }

        void changeImage(int imageResource) {
            // Only film-image entries pass both checks: placeholders have no viewer and video
            // entries have no imageView.
            if (viewer == null) {
                return;
            }
            if (imageView == null) {
                return;
            }
            ((ImageView) imageView).setImageDrawable(getResources().getDrawable(imageResource));
        }

        void enableShowSignal(boolean enable) {
            // Acts only when the requested state differs from whether a bar exists, so repeated
            // calls neither stack bars nor remove twice. It uses linearLayout, which placeholders
            // lack; the container skips placeholders before calling this.
            if (enable != (signalView != null)) {
                if (enable) {
                    signalView = new VoiceSignalView(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Fixed 4 px height, overriding WRAP_CONTENT, over a black background that the
                    // green level bar covers from the left.
                    layoutParams.height = 4;
                    signalView.setBackgroundColor(Color.BLACK);
                    signalView.setLayoutParams(layoutParams);
                    linearLayout.addView(signalView, 0);
                } else {
                    linearLayout.removeView(signalView);
                    signalView = null;
                }
            }
        }

        void enableShowText(boolean enable) {
            if (viewer == null) {
                return;
            }
            // Disabling is refused while the viewer reports isEmpty(), so such entries keep their
            // label after the container turns labels off.
            if (viewer.isEmpty() && !enable) {
                return;
            }
            if (enable != (textView != null)) {
                if (enable) {
                    // textView is assigned before setShowTextPosAndFontSize runs because that
                    // method does nothing while it is null. The entry may not be laid out yet, so
                    // width and height can be 0 here; the next onLayout recomputes both.
                    textView = new StrokeTextView(getContext());

                    setShowTextPosAndFontSize(getWidth(), getHeight());

                    textView.setTextColor(Color.WHITE);
                    textView.setMaxLines(1);
                    if (null != showText) {
                        textView.setText(showText);
                    }

                    // Added to the entry frame itself after the content column, so the label is
                    // drawn above the video or image.
                    addView(textView);
                } else {
                    removeView(textView);
                    textView = null;
                }
            }
        }

        ViewerEntry getBottomViewer() {
            return bottomViewer;
        }

        ViewerEntry getLeftViewer() {
            return leftViewer;
        }

        ViewerEntry getRightViewer() {
            return rightViewer;
        }

        ViewerEntry getTopViewer() {
            return topViewer;
        }

        /**
         * Keeps hasFocus set and the container's focus index unchanged; only the colour and inset
         * go away, and showFocus restores them.
         */
        void hideFocus() {
            if (!hasFocus) {
                return;
            }
            if (hideFocus) {
                return;
            }
            hideFocus = true;
            setBackgroundColor(mBackgroundColor);

            setHideFocusLayout();
        }

        boolean isHasFocus() {
            return hasFocus;
        }

        boolean isPlaceholder() {
            return viewer == null;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Label position and size depend on the entry's width and height, so they are
            // recomputed from the new bounds on every layout.
            super.onLayout(changed, left, top, right, bottom);

            setShowTextPosAndFontSize(right - left, bottom - top);
        }

        /**
         * Calls no listener; the container methods that call this decide whether to fire
         * onFocusAgainShow.
         */
        void requestFocusNode() {
            if (hasFocus) {
                return;
            }
            hasFocus = true;
            hideFocus = false;
            setBackgroundColor(mFocusColor);

            setShowFocusLayout();
        }

        /**
         * Reapplies mFocusColor after the container's value changes; hidden or unfocused entries
         * are left as they are.
         */
        void resetFocusColor() {
            if (!hasFocus) {
                return;
            }
            if (hideFocus) {
                return;
            }
            setBackgroundColor(mFocusColor);
        }

        void resetFocusSize() {
            if (!hasFocus) {
                return;
            }
            if (hideFocus) {
                return;
            }

            setShowFocusLayout();
        }

        void setBottomViewer(ViewerEntry viewer) // 设置为此窗口的下面窗口，若为空，表示下面无窗口
        {
            bottomViewer = viewer;
        }

        /**
         * Removes the focus inset: the content column fills the entry again, and a placeholder's
         * image returns to centred with no margins.
         */
        void setHideFocusLayout() {
            if (null != linearLayout) {
                FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutP.setMargins(0, 0, 0, 0);
                linearLayout.setLayoutParams(layoutP);
            } else if (null != imageView) {
                FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutP.gravity = Gravity.CENTER;
                layoutP.setMargins(0, 0, 0, 0);
                imageView.setLayoutParams(layoutP);
            }
        }

        void setLeftViewer(ViewerEntry viewer) // 设置为此窗口的左边窗口，若为空，表示左边无窗口
        {
            leftViewer = viewer;
        }

        void setRightViewer(ViewerEntry viewer) // 设置为此窗口的右边窗口，若为空，表示右边无窗口
        {
            rightViewer = viewer;
        }

        /**
         * Insets the content on every side by mFocusSize so the entry's background, already set to
         * mFocusColor, shows around it. With mFocusSize 0 nothing is inset. Placeholders have only
         * the centred wrap-content image to inset.
         */
        void setShowFocusLayout() {
            if (null != linearLayout) {
                FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutP.setMargins(mFocusSize, mFocusSize, mFocusSize,  mFocusSize);
                linearLayout.setLayoutParams(layoutP);
            } else if (null != imageView) {
                FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutP.gravity = Gravity.CENTER;
                layoutP.setMargins(mFocusSize, mFocusSize, mFocusSize, mFocusSize);
                imageView.setLayoutParams(layoutP);
            }
        }

        void setShowText(String showText) {
            // An equal string returns early; otherwise the text is stored even without a label
            // view so enableShowText can apply it later.
            if (showText.equals(this.showText)) {
                return;
            }
            this.showText = showText;
            if (null != textView) {
                textView.setText(showText);
            }
        }

        /**
         * @param width 布局宽度（px）
         * @param height 布局高度（px）
         */
        public void setShowTextPosAndFontSize(int width, int height) {
            // Placeholders never have a textView, so the container can call this for every child.
            if (null != textView) {
                FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // A video entry's label sits 12 px from the top-left corner. When isEmpty() it is
                // centred horizontally and pushed down two thirds of the height, with integer
                // division first: a 600 px tall entry puts it 600 / 3 * 2 = 400 px from the top.
                if (!viewer.isEmpty()) { // 有视频，左上角布局
                    layoutP.setMargins(12, 12, 0, 0);
                } else { // 没视频，文字顶部水平居中布局
                    layoutP.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutP.setMargins(0, height / 3 * 2, 0, 0);
                }
                textView.setLayoutParams(layoutP);

                double rateUnit = 0.333333;
                if (mShowTextFontSizeType == ShowTextFontSizeType.kSmall) {
                    rateUnit = 1.0 / 4;
                } else if (mShowTextFontSizeType == ShowTextFontSizeType.kBig) {
                    rateUnit = 1.0 / 2;
                }
                int minFontSize = MIN_TEXT_FONT_SIZE;
                // Width times the factor over 5, rounded, gives px; dividing by density and
                // rounding gives dp, then MIN_TEXT_FONT_SIZE is the floor. Example: width 600 at
                // kSmall gives 600 / 4 / 5 = 30 px, which at density 2 is 15 dp; width 180 at
                // kSmall gives 9 px, then 5 dp, raised to 12.
                int fontSize = (int) (width * rateUnit / 5 + 0.5);
                fontSize = (int) (fontSize / getContext().getResources().getDisplayMetrics().density + 0.5f);
                if (fontSize < minFontSize) {
                    fontSize = minFontSize;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
        }

        void setSignal(int level) {
            if (null != signalView) {
                signalView.setSignal(level);
            }
        }

        void setTopViewer(ViewerEntry viewer) {
            topViewer = viewer;
        }

        /**
         * Only acts when the entry has focus and that focus is hidden; a visible focus is left
         * untouched.
         */
        void showFocus() {

            if (!hasFocus) {
                return;
            }
            if (!hideFocus) {
                return;
            }
            hideFocus = false;
            setBackgroundColor(mFocusColor);

            setShowFocusLayout();
        }

        /**
         * Clears both hasFocus and hideFocus, so a later requestFocusNode starts from a visible
         * focus.
         */
        void unFocusNode() {
            if (!hasFocus) {
                return;
            }
            hasFocus = false;
            hideFocus = false;
            setBackgroundColor(mBackgroundColor);

            setHideFocusLayout();
        }
    }

    /**
     * Source of every viewer the container creates, read when each entry is constructed; null
     * after the XML constructor until setQRtcClient is called.
     */
    private QRtcClient mQRtcClient;
    /**
     * final and assigned before adjustChildSize runs in the constructor, because the placeholders
     * that call creates read it.
     */
    private final int mBackgroundImage;
    private int mFocusColor;
    /**
     * Inset in px between a focused entry's edge and its content; 0 by default, so nothing is
     * inset until setFakeFocusSize is called.
     */
    private int mFocusSize;
    /**
     * Child index of the focused entry, or -1 for none; placeholders are skipped whenever it is
     * re-seated.
     */
    private int mCurrentFocusNode;
    private String mName;
    /**
     * Stored here and returned by getId; setId writes only this field.
     */
    private int mId;

    // Settings.
    private int mDividerWidth = 1;

    private ScalingType mScalingType;
    private boolean mEnableHardwareScale = false;

    private boolean mShowText;
    private boolean mShowSignal;
    private ShowTextFontSizeType mShowTextFontSizeType;

    private LayoutType mLayoutType = LayoutType.Free;
    /**
     * Caps on useful entries per layout, read by adjustChildSize and getMaxCapacity. For PIP a cap
     * of 0 or less, and for AToN 1 or less, means no cap.
     */
    private int mMaxUsefulChildCountWithFree = 36;
    private int mMaxUsefulChildCountWithPIP = 2;
    private int mMaxUsefulChildCountWithAtoN = 6;
    private int mMaxUsefulChildCountWithAdaptiveNumbers = 9;
    /**
     * Standard keeps exactly this many cells, padding with placeholders; the setter raises values
     * below 2 to 2.
     */
    private int mUsefulChildCountWithStandard = 3;
    private FreeSplitType mFreeSplitType = FreeSplitType.AutoSplit;
    private LExpandLevel mLExpandLevel = LExpandLevel.ExpandLevel4;
    private RingExpandLevel mRingExpandLevel = RingExpandLevel.ExpandLevel1;

    private int mBackgroundColor = Color.BLACK;
    private boolean mRequestFocus;              // Whether to request fake focus.

    private OnVideoContainerListener onVideoContainerListener = null;

    /**
     * Starts with one placeholder: adjustChildSize runs for Free with AutoSplit and no children,
     * where ceil(sqrt(0)) is raised to 1, giving a single 1x1 cell.
     */
    public VideoContainer(Context context, QRtcClient qRtcClient, int imageResource,
                          ShowTextFontSizeType showTextFontSizeType) {
        super(context);
        mQRtcClient = qRtcClient;
        mScalingType = ScalingType.SCALE_ASPECT_BALANCED;
        mFocusColor = Color.RED;
        mFocusSize = 0;
        mCurrentFocusNode = -1;
        mBackgroundImage = imageResource;
        mShowTextFontSizeType = showTextFontSizeType;

        adjustChildSize();
    }

    /**
     * Constructor used when inflated from XML; there is no client, no background image and a
     * middle label size until the setters change them.
     */
    public VideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mQRtcClient = null;
        mScalingType = ScalingType.SCALE_ASPECT_BALANCED;
        mFocusColor = Color.RED;
        mFocusSize = 0;
        mCurrentFocusNode = -1;
        mBackgroundImage = 0;
        mShowTextFontSizeType = ShowTextFontSizeType.kMiddle;

        adjustChildSize();
    }

    /**
     * Trims through reverseRemoveChildViewers, which drops placeholders first and fixed entries
     * last, and pads at the end through expandToSize. It does not request a layout itself: addView
     * and removeView already do, and setLayoutType covers the case where the count stays the same.
     * With fake focus on, it then moves the focus index onto a non-placeholder.
     */
    private void adjustChildSize() {
        if (mLayoutType == LayoutType.Free) {
            int splitNum;
            int nCurrentChildCount = getChildCount();
            int nUsefulChildCount = nCurrentChildCount - getTailingPlaceholderChildCount();
            // Picks the smallest square grid that holds the useful entries, capped at
            // mMaxUsefulChildCountWithFree, or uses the fixed split. Trailing placeholders are not
            // counted. Example: 5 children whose last 2 are placeholders give 3 useful, ceil(sqrt
            // 3) = 2, so 4 cells. 0 useful still gives one 1x1 cell.
            splitNum = Math.max(1, (int)Math.ceil(Math.sqrt( mFreeSplitType == FreeSplitType.AutoSplit ?
                    Math.min(mMaxUsefulChildCountWithFree, nUsefulChildCount) :
                    mFreeSplitType.value()))
            );
            int desChildCount = splitNum * splitNum;
            // A difference of zero or less removes nothing and expandToSize then pads up to the
            // square, so growing and shrinking go through the same two calls.
            reverseRemoveChildViewers(nCurrentChildCount - desChildCount);
            expandToSize(desChildCount);
        }
        else if (mLayoutType == LayoutType.Standard) {
            // +---------+----------+---------+---------+
            // +         +          +         +         +
            // +         +          +         +         +
            // +         +          +         +         +
            // +---------+----------+---------+---------+
            reverseRemoveChildViewers(getChildCount() - mUsefulChildCountWithStandard);
            expandToSize(mUsefulChildCountWithStandard);
        }
        else if (mLayoutType == LayoutType.L || mLayoutType == LayoutType.ReverseL) {
            //  显示的窗格数是 2 的倍数，至少6个
            int nCurrentChildCount = getChildCount();
            int nUsefulChildCount = nCurrentChildCount - getTailingPlaceholderChildCount();
            // Rounds the useful count, capped at the level, up to an even number of cells with at
            // least six. Example: 7 useful entries at ExpandLevel4 give ceil(7 / 2.0) = 4, so 8
            // cells; 2 useful give 3, so 6 cells.
            int nSplitCount = Math.max(3, (int)Math.ceil(Math.min(nUsefulChildCount, mLExpandLevel.value()) / 2.0));
            int desChildCount = nSplitCount * 2;
            reverseRemoveChildViewers(nCurrentChildCount - desChildCount);
            expandToSize(desChildCount);
        }
        else if (mLayoutType == LayoutType.Ring) {
            //  +-----------+------------+------------+
            //  +           +            +            +
            //  +-----------+------------+------------+
            //  +           +                         +
            //  +-----------+                         +
            //  +                                     +
            //  +-----------+                         +
            //  +           +                         +
            //  +-----------+------------+------------+
            //  +           +            +            +
            //  +-----------+------------+------------+
            //
            int nCurrentChildCount = getChildCount();
            int nUsefulChildCount = nCurrentChildCount - getTailingPlaceholderChildCount();
            // The ring has n cells on the top row, n on the bottom row, n - 2 on each side and one
            // in the centre, 4n - 3 in all. n = 4, 5, 6 give 13, 17, 21, the RingExpandLevel
            // values. n is the least, at least 4, that holds the useful entries up to the level.
            // Example: 17 useful entries at ExpandLevel2 give (17 + 6) / 4 = 5, so 17 cells.
            int nSplitCount = Math.max(4, (Math.min(nUsefulChildCount, mRingExpandLevel.value()) + 6) / 4);
            int desChildCount = nSplitCount * 2 + (nSplitCount - 2) * 2 + 1;
            reverseRemoveChildViewers(nCurrentChildCount - desChildCount);
            expandToSize(desChildCount);
        }
        else if (mLayoutType == LayoutType.Two) {
            int nCurrentChildCount = getChildCount();
            // Two always holds exactly two cells.
            reverseRemoveChildViewers(nCurrentChildCount - 2);
            expandToSize(2);
        }
        else if (mLayoutType == LayoutType.PIP) {
            // validCount excludes every placeholder, so the amount removed is at least the
            // placeholder count and, with a positive cap, enough more to reach the cap. Example: 3
            // viewers and 1 placeholder with a cap of 2 remove max(1, 2) = 2, the placeholder
            // first and then the last non-fixed viewer.
            int validCount = getValidViewerCount();
            if (mMaxUsefulChildCountWithPIP <= 0) {
                reverseRemoveChildViewers(getChildCount() - validCount);
            } else {
                reverseRemoveChildViewers(Math.max(getChildCount() - validCount, getChildCount() - mMaxUsefulChildCountWithPIP));
            }
            // Adds back a placeholder only when no viewer is left, so the PIP main cell always
            // exists.
            expandToSize(Math.max(1, getValidViewerCount()));
        }
        else if (mLayoutType == LayoutType.AToN || mLayoutType == LayoutType.FiveLeft
        || mLayoutType == LayoutType.FiveRight) {
            //  +---------+------+           +-------------+
            //  +         +  B   +           +             +
            //  +    A    +------+           +      A      +
            //  +         +  C   +           +------+------+
            //  +         +      +           +  B   +  C   +
            //  +---------+------+           +------+------+
            //
            if (mLayoutType != LayoutType.FiveLeft && mLayoutType != LayoutType.FiveRight)
            {
                int desChildCount;
                // With a cap above 1 the result is max(cap, current count) cells after trimming: 3
                // viewers and 2 trailing placeholders at cap 6 remove 2 and then pad to 6. With no
                // cap only trailing placeholders are trimmed and at least 5 cells remain.
                if (mMaxUsefulChildCountWithAtoN > 1) {
                    reverseRemoveChildViewers(Math.max(
                            getTailingPlaceholderChildCount(), getChildCount() - mMaxUsefulChildCountWithAtoN));
                    desChildCount = Math.max(mMaxUsefulChildCountWithAtoN - 1, getChildCount() - 1);
                } else {
                    reverseRemoveChildViewers(getTailingPlaceholderChildCount());
                    desChildCount = Math.max(4, getChildCount() - 1);
                }
                expandToSize(desChildCount + 1);
            }
            else {
                // FiveLeft and FiveRight are fixed at 5 cells, dropping trailing placeholders or
                // any excess first.
                reverseRemoveChildViewers(Math.max(getTailingPlaceholderChildCount(), getChildCount() - 5));
                expandToSize(5);
            }
        }
        else if (mLayoutType == LayoutType.AdaptiveNumbers) {
            int validCount = getValidViewerCount();
            // Like PIP, drops all placeholders and anything above the cap, then keeps the count as
            // it is; only an empty container gets one placeholder.
            // getChildrenBoundsWithAdaptiveNumbers chooses the arrangement from the resulting
            // count.
            reverseRemoveChildViewers(Math.max(getChildCount() - validCount, getChildCount() - mMaxUsefulChildCountWithAdaptiveNumbers));
            expandToSize(Math.max(1, getChildCount()));
        } else {
            // Reached by ThreeTop and ThreeBottom, which have no branch above: every viewer is
            // disposed and every child removed.
            clear();
        }

        if (mRequestFocus) {
            if (mCurrentFocusNode < 0) {
                mCurrentFocusNode = 0; // 默认先选第一个
            }
            // After clear() or a shrink the index may be past the end; with no children it becomes
            // -1 here and the loop below does nothing.
            if (mCurrentFocusNode >= getChildCount()) {
                mCurrentFocusNode = getChildCount() - 1;
            }
            // Walks backwards past placeholders; if every entry at or before the index is a
            // placeholder the index ends at -1 and the pass below leaves all entries unfocused.
            while (mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
                ViewerEntry viewerEntry = (ViewerEntry) getChildAt(mCurrentFocusNode);
                if (viewerEntry.isPlaceholder()) {
                    --mCurrentFocusNode;
                } else {
                    break;
                }
            }
            // One entry ends focused, or none when the index is -1; onFocusAgainShow fires only
            // when that entry did not already have focus.
            for (int i = 0; i < getChildCount(); ++i) {
                ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
                if (i == mCurrentFocusNode) {
                    if (!viewerEntry.isHasFocus()) {
                        viewerEntry.requestFocusNode();

                        if (null != onVideoContainerListener) {
                            onVideoContainerListener.onFocusAgainShow(this);
                        }
                    }
                }
                else {
                    viewerEntry.unFocusNode();
                }
            }
        }
    }

    /**
     * True once a single non-placeholder entry exists; requestFakeFocus uses it to decide whether
     * to start at index 0.
     */
    public boolean allowFakeFocusNode() {
        return getValidViewerCount() > 0;
    }

    /**
     * Replaces the first placeholder in place, keeping the child count; without a placeholder it
     * appends and calls adjustChildSize only if bAdjustLayout. bFilmImage picks the image
     * constructor, which uses nImageResource, over the video one, which uses the current scaling
     * type and hardware-scale flag.
     */
    public QRtcSurfaceViewViewer applyViewer(boolean bFilmImage, int nImageResource, boolean bAdjustLayout) {
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (viewerEntry.isPlaceholder()) {
                // The placeholder goes through doRemoveViewer, which fires no listener for
                // placeholders, and the new entry is then inserted at the same index i.
                doRemoveViewer(i);

                if (!bFilmImage) {
                    viewerEntry = new ViewerEntry(getContext(), mQRtcClient, mScalingType, mEnableHardwareScale);
                } else {
                    viewerEntry = new ViewerEntry(getContext(), mQRtcClient, nImageResource);
                }
                viewerEntry.enableShowText(mShowText);
                viewerEntry.enableShowSignal(mShowSignal);
                // Focus is handled here because this path skips adjustChildSize: the new entry
                // takes focus if it fills the focused slot, or if no entry had focus yet, in which
                // case the index moves to i.
                if (mRequestFocus) {
                    if (i == mCurrentFocusNode) {
                        if (!viewerEntry.isHasFocus()) {
                            viewerEntry.requestFocusNode();

                            if (null != onVideoContainerListener) {
                                onVideoContainerListener.onFocusAgainShow(this);
                            }
                        }
                    } else if (mCurrentFocusNode == -1) {
                        mCurrentFocusNode = i;
                        if (!viewerEntry.isHasFocus()) {
                            viewerEntry.requestFocusNode();

                            if (null != onVideoContainerListener) {
                                onVideoContainerListener.onFocusAgainShow(this);
                            }
                        }
                    }
                }
                addView(viewerEntry, i);
                return viewerEntry.viewer;
            }
        }

        ViewerEntry viewerEntry;
        if (!bFilmImage) {
            viewerEntry = new ViewerEntry(getContext(), mQRtcClient, mScalingType, mEnableHardwareScale);
        } else {
            viewerEntry = new ViewerEntry(getContext(), mQRtcClient, nImageResource);
        }
        viewerEntry.enableShowText(mShowText);
        viewerEntry.enableShowSignal(mShowSignal);
        // The appended entry gets focus only through adjustChildSize, so with bAdjustLayout false
        // it stays unfocused even when no entry has focus.
        addView(viewerEntry);
        if (bAdjustLayout) { // 额外条件：为了当前方法添加多个子窗口时，子窗口布局不会受影响
            adjustChildSize();
        }
        return viewerEntry.viewer;
    }

    public QRtcSurfaceViewViewer applyViewerAt(int pos, boolean bFilmImage, int nImageResource, boolean bAdjustLayout) {
        return applyViewerAt(pos, false, bFilmImage, nImageResource, bAdjustLayout);
    }

    /**
     * fixed marks the entry so reverseRemoveChildViewers removes it only after every placeholder
     * and non-fixed entry.
     */
    public QRtcSurfaceViewViewer applyViewerAt(int pos, boolean fixed, boolean bFilmImage, int nImageResource, boolean bAdjustLayout) {
        ViewerEntry viewerEntry;
        // With pos inside the list a placeholder at pos is replaced, while a viewer there is kept
        // and shifted one place right by the insertion.
        if (pos <= getChildCount()) {
            if (pos < getChildCount()) {
                ViewerEntry oldEntry = (ViewerEntry) getChildAt(pos);
                if (oldEntry.isPlaceholder()) {
                    doRemoveViewer(pos);
                }
            }
            if (!bFilmImage) {
                viewerEntry = new ViewerEntry(getContext(), mQRtcClient, mScalingType, mEnableHardwareScale);
            } else {
                viewerEntry = new ViewerEntry(getContext(), mQRtcClient, nImageResource);
            }
            viewerEntry.fixed = fixed;
            viewerEntry.enableShowText(mShowText);
            viewerEntry.enableShowSignal(mShowSignal);
            addView(viewerEntry, pos);
        } else {
            if (!bFilmImage) {
                viewerEntry = new ViewerEntry(getContext(), mQRtcClient, mScalingType, mEnableHardwareScale);
            } else {
                viewerEntry = new ViewerEntry(getContext(), mQRtcClient, nImageResource);
            }
            viewerEntry.enableShowText(mShowText);
            viewerEntry.enableShowSignal(mShowSignal);
            viewerEntry.fixed = fixed;
            // Placeholders pad the list to pos entries so the append lands exactly at index pos.
            // Example: 2 children and pos 5 add placeholders at 2, 3 and 4, and the new entry
            // becomes index 5.
            expandToSize(pos);
            addView(viewerEntry);
        }
        QRtcSurfaceViewViewer viewer = viewerEntry.viewer;
        if (bAdjustLayout) { // 额外条件：为了当前方法添加多个子窗口时，子窗口布局不会受影响
            adjustChildSize();
        }
        return viewer;
    }

    public boolean canAddMoreChildViewer() // 判断是否能再添加子窗口，即有效窗口数是否小于最大容量
    {
        // Counts only non-placeholders against getMaxCapacity, which is Integer.MAX_VALUE for an
        // uncapped PIP or AToN.
        return getValidViewerCount() < getMaxCapacity();
    }

    public void changeViewerShowImage(QRtcSurfaceViewViewer viewer, int imageResource)
    {
        // Has a visible effect only on film-image entries; see ViewerEntry.changeImage.
        int pos = getIndexOf(viewer);
        if (pos < 0) {
            return;
        }
        ViewerEntry viewerEntry = (ViewerEntry) getChildAt(pos);
        viewerEntry.changeImage(imageResource);
    }

    /**
     * Disposes each viewer before removing the views and forgets the focus index; unlike
     * doRemoveViewer it fires no onChildViewerRemoved.
     */
    public void clear() {
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            QRtcSurfaceViewViewer viewer = viewerEntry.viewer;
            if (viewer != null) {
                viewer.dispose();
            }
        }
        removeAllViews();
        mCurrentFocusNode = -1;
    }

    /**
     * Compares by identity. A null argument matches any placeholder, whose viewer is null.
     */
    public boolean contains(QRtcSurfaceViewViewer viewer) {
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (viewerEntry.viewer == viewer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the flag for entries that applyViewer and applyViewerAt create later, and applies it
     * to existing non-placeholders, the only entries with a content column to hold the bar.
     */
    public void enableShowSignal(boolean enable) {
        if (enable == mShowSignal) {
            return;
        }
        mShowSignal = enable;
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (!viewerEntry.isPlaceholder()) {
                viewerEntry.enableShowSignal(mShowSignal);
            }
        }
    }

    /**
     * Placeholders are skipped because ViewerEntry.enableShowText does nothing without a viewer;
     * the flag still reaches entries created later.
     */
    public void enableShowText(boolean enable) {
        if (enable == mShowText) {
            return;
        }
        mShowText = enable;
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (!viewerEntry.isPlaceholder()) {
                viewerEntry.enableShowText(mShowText);
            }
        }
    }

    public int getDividerWidth() {
        return mDividerWidth;
    }

    /**
     * @return 窗格等分类型
     */
    public FreeSplitType getFreeSplitType() {
        return mFreeSplitType;
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * First index whose entry holds this exact viewer, or -1. getIndexOf(null) returns the first
     * placeholder, which is why setShowText and setSignal check the found entry's viewer again.
     */
    public int getIndexOf(QRtcSurfaceViewViewer viewer) {
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (viewerEntry.viewer == viewer) {
                return i;
            }
        }
        return -1;
    }

    LExpandLevel getLExpandLevel() {
        return mLExpandLevel;
    }

    public LayoutType getLayoutType() {
        return mLayoutType;
    }

    /**
     * Integer.MAX_VALUE means no limit: AToN with a cap of 1 or less, and PIP with a cap of 0 or
     * less. A fixed Free split returns its own cell count, e.g. 9 for Split9, whatever
     * mMaxUsefulChildCountWithFree is.
     */
    public int getMaxCapacity() {
        if (mLayoutType == LayoutType.Two) {
            // Two type
            return 2;
        }
        else if (mLayoutType == LayoutType.ThreeTop || mLayoutType == LayoutType.ThreeBottom) {
            // Three type
            return 3;
        }
        else if (mLayoutType == LayoutType.FiveLeft || mLayoutType == LayoutType.FiveRight) {
            // Five type
            return 5;
        }
        else if (mLayoutType == LayoutType.AToN) {
            if (mMaxUsefulChildCountWithAtoN > 1) {
                return mMaxUsefulChildCountWithAtoN;
            } else {
                return Integer.MAX_VALUE;
            }
        }
        else if (mLayoutType == LayoutType.Free) {
            // Free type
            if (mFreeSplitType == FreeSplitType.AutoSplit) {
                return mMaxUsefulChildCountWithFree;
            } else {
                return mFreeSplitType.value();
            }
        }
        else if (mLayoutType == LayoutType.PIP) {
            // PIP type
            if (mMaxUsefulChildCountWithPIP > 0) {
                return mMaxUsefulChildCountWithPIP;
            } else {
                return Integer.MAX_VALUE;
            }
        }
        else if (mLayoutType == LayoutType.L || mLayoutType == LayoutType.ReverseL) {
            // L or Reverse L type
            return mLExpandLevel.value();
        }
        else if (mLayoutType == LayoutType.Ring) {
            // Ring type
            return mRingExpandLevel.value();
        }
        else if (mLayoutType == LayoutType.Standard) {
            // Standard type
            return mUsefulChildCountWithStandard;
        }
        else if (mLayoutType == LayoutType.AdaptiveNumbers) {
            // Adaptive numbers
            return mMaxUsefulChildCountWithAdaptiveNumbers;
        }
        else {
            // Other type
            return 0;
        }
    }

    public int getMaxUsefulChildCountWithAdaptiveNumbers() {
        return mMaxUsefulChildCountWithAdaptiveNumbers;
    }

    public int getMaxUsefulChildCountWithAtoN() {
        return mMaxUsefulChildCountWithAtoN;
    }

    public int getMaxUsefulChildCountWithFree() {
        return mMaxUsefulChildCountWithFree;
    }

    public int getMaxUsefulChildCountWithPIP() {
        return mMaxUsefulChildCountWithPIP;
    }

    public String getName() {
        return mName;
    }

    RingExpandLevel getRingExpandLevel() {
        return mRingExpandLevel;
    }

    public ScalingType getScalingType() {
        return mScalingType;
    }

    public int getUsefulChildCountWithStandard() {
        return mUsefulChildCountWithStandard;
    }

    /**
     * Counts non-placeholders wherever they sit, unlike getTailingPlaceholderChildCount, which
     * only looks at the end of the list.
     */
    public int getValidViewerCount() {
        int validCount = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (!viewerEntry.isPlaceholder()) {
                ++validCount;
            }
        }
        return validCount;
    }

    /**
     * Child order with placeholders skipped, so list positions differ from child indices whenever
     * a placeholder lies before a viewer.
     */
    public List<QRtcSurfaceViewViewer> getValidViewers() {
        List<QRtcSurfaceViewViewer> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (!viewerEntry.isPlaceholder()) {
                list.add(viewerEntry.viewer);
            }
        }
        return list;
    }

    /**
     * Returns null when fake focus is off or no entry is focused.
     */
    public QRtcSurfaceViewViewer getViewByFocusNode() {
        if (mRequestFocus && mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
            return ((ViewerEntry) getChildAt(mCurrentFocusNode)).viewer;
        }
        return null;
    }

    public QRtcSurfaceViewViewer getViewByPosition(double x, double y) {
        // x and y arrive in dp and are rounded to px, then compared with each child's window
        // coordinates, so they must be relative to the window. Example: at density 2, 100.3
        // becomes 201.
        double density = getContext().getResources().getDisplayMetrics().density;
        x = (int) (x * density + 0.5);
        y = (int) (y * density + 0.5);

        int[] location = new int[2];
        // Scans from the last child because later children are drawn over earlier ones, as with
        // the small PIP windows over the full-size main cell. Edges are inclusive, so a point on a
        // shared border goes to the higher index. A hit on a placeholder returns null.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            int width = getChildAt(i).getWidth();
            int height = getChildAt(i).getHeight();
            getChildAt(i).getLocationInWindow(location);
            if (x >= location[0] && x <= location[0] + width && y >= location[1] && y <= location[1] + height) {
                return ((ViewerEntry) getChildAt(i)).viewer;
            }
        }
        return null;
    }

    public QRtcSurfaceViewViewer getViewerAt(int pos) { // 通过位置获取视频窗口，空窗口或越界时返回null
        if (pos < 0 || pos >= getChildCount()) {
            return null;
        }
        ViewerEntry viewerEntry = (ViewerEntry) getChildAt(pos);
        return viewerEntry.viewer;
    }

    /**
     * Leaves mCurrentFocusNode as it is so showFakeFocus can bring back the same frame.
     */
    public void hideFakeFocus() {
        if (!mRequestFocus) {
            return;
        }
        if (mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(mCurrentFocusNode);
            viewerEntry.hideFocus();
        }
    }

    public boolean isEnableHardwareScale() {
        return mEnableHardwareScale;
    }

    /**
     * Re-runs the count adjustment and then asks for a new measure and layout pass, for callers
     * that changed several things with adjustment turned off.
     */
    public void layout() {
        adjustChildSize();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        // The calculators place cells from 0,0 using only the width and height, which matches
        // child.layout taking coordinates relative to this container. Each call also rewrites the
        // neighbour links. A null result leaves children where they are.
        Rect[] childrenBounds = getChildrenBounds(l, t, r, b);
        if (childrenBounds == null) {
            return;
        }
        for (int index = 0; index < childrenBounds.length; ++index) {
            Rect childBounds = childrenBounds[index];
            getChildAt(index).layout(childBounds.left, childBounds.top, childBounds.right, childBounds.bottom);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each child gets LayoutParams with its computed cell size before measureChildren, so the
        // children are measured to exactly their cells. This first bounds call also sets the
        // neighbour links before onLayout runs.
        if (getChildCount() > 0) {
            int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int desideredHeight = MeasureSpec.getSize(heightMeasureSpec);

            Rect[] childRects = getChildrenBounds(0, 0, desiredWidth, desideredHeight);
            if (childRects != null) {
                for (int index = 0; index < childRects.length; ++index) {
                    Rect childRect = childRects[index];
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(childRect.width(), childRect.height());
                    getChildAt(index).setLayoutParams(lp);
                }
            }
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Moves focus along the links set by the last bounds pass. A link to a placeholder leaves
     * focus where it is, with no callback. A missing link, a link to an entry no longer in this
     * container, or any key other than the four D-pad directions leaves newFocusNode at -1 and
     * reports onMoveFocusArrivedMargin so the caller can pass focus on.
     */
    public void processKeyEvent(int virtualKey) {
        if (!mRequestFocus) {
            return;
        }
        if (mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
            ViewerEntry curViewerEntry = (ViewerEntry) getChildAt(mCurrentFocusNode);
            int newFocusNode = -1;
            if (virtualKey == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (curViewerEntry.getRightViewer() != null) {
                    newFocusNode = indexOfChild(curViewerEntry.getRightViewer());
                }
            }
            else if (virtualKey == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (curViewerEntry.getLeftViewer() != null) {
                    newFocusNode = indexOfChild(curViewerEntry.getLeftViewer());
                }
            }
            else if (virtualKey == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (curViewerEntry.getBottomViewer() != null) {
                    newFocusNode = indexOfChild(curViewerEntry.getBottomViewer());
                }
            }
            else if (virtualKey == KeyEvent.KEYCODE_DPAD_UP) {
                if (curViewerEntry.getTopViewer() != null) {
                    newFocusNode = indexOfChild(curViewerEntry.getTopViewer());
                }
            }
            if (newFocusNode != -1) {
                ViewerEntry viewerEntry = (ViewerEntry) getChildAt(newFocusNode);
                if (!viewerEntry.isPlaceholder()) {
                    curViewerEntry.unFocusNode();
                    mCurrentFocusNode = newFocusNode;
                    viewerEntry.requestFocusNode();
                }
            } else { // 到边界外
                if (null != onVideoContainerListener) {
                    onVideoContainerListener.onMoveFocusArrivedMargin(this, virtualKey);
                }
            }
        }
    }

    /**
     * Turns fake focus on once. Otherwise it starts at index 0, or the last in-range index, and
     * moves back past placeholders. With no viewers the index stays -1, and applyViewer later
     * focuses the first viewer it places into a placeholder.
     */
    public void requestFakeFocus() {
        if (mRequestFocus) {
            return;
        }
        mRequestFocus = true;
        if (mCurrentFocusNode == -1 && allowFakeFocusNode()) {
            mCurrentFocusNode = 0; // 默认先选第一个
        }
        if (mCurrentFocusNode >= getChildCount()) {
            mCurrentFocusNode = getChildCount() - 1;
        }
        while (mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(mCurrentFocusNode);
            if (viewerEntry.isPlaceholder()) {
                --mCurrentFocusNode;
            } else {
                break;
            }
        }
        if (mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(mCurrentFocusNode);
            viewerEntry.requestFocusNode();
        }
    }

    public void returnViewer(QRtcSurfaceViewViewer viewer) {
        returnViewer(viewer, true);
    }

    /**
     * Reports the removal with deliberate true, and only after adjustChildSize, so the listener
     * sees the final child list. Entries after index shift down by one; mCurrentFocusNode is
     * re-seated only inside adjustChildSize.
     */
    public void returnViewer(QRtcSurfaceViewViewer viewer, boolean bAdjustLayout) {
        int index = getIndexOf(viewer);
        if (index < 0) {
            return;
        }
        ViewerEntry viewerEntry = (ViewerEntry) getChildAt(index);
        QRtcSurfaceViewViewer viewerInViewerEntry = viewerEntry.viewer;
        if (viewerInViewerEntry != null) {
            viewerInViewerEntry.dispose();
        }
        viewerEntry.removeAllViews();
        removeViewAt(index);

        if (bAdjustLayout) { // 额外条件：为了当前方法移除多个子窗口时，子窗口布局不会受影响
            adjustChildSize();
        }

        if (null != onVideoContainerListener) {
            onVideoContainerListener.onChildViewerRemoved(this, viewer, true);
        }
    }

    /**
     * The bounds calculators read mDividerWidth on every pass, so a new layout is enough and the
     * child count is untouched.
     */
    public void setDividerWidth(int width) {
        if (mDividerWidth == width) {
            return;
        }
        mDividerWidth = width;
        requestLayout();
    }

    /**
     * Applied to existing viewers here, and to video entries created later through their
     * constructor argument.
     */
    public void setEnableHardwareScale(boolean enable) {
        if (mEnableHardwareScale == enable) {
            return;
        }

        mEnableHardwareScale = enable;
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            QRtcSurfaceViewViewer viewer = viewerEntry.viewer;
            if (viewer != null) {
                viewer.setEnableHardwareScaler(mEnableHardwareScale);
            }
        }
    }

    /**
     * Only the focused entry is updated; resetFocusColor does nothing while its focus is hidden,
     * and the new colour appears when showFocus runs.
     */
    public void setFakeFocusColor(int color) {
        if (color == mFocusColor) {
            return;
        }
        mFocusColor = color;
        if (mRequestFocus && mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(mCurrentFocusNode);
            viewerEntry.resetFocusColor();
        }
    }

    /**
     * Only the focused entry is updated; a hidden focus picks up the new inset when showFocus
     * runs.
     */
    public void setFakeFocusSize(int size) {
        if (size == mFocusSize) {
            return;
        }
        mFocusSize = size;
        if (mRequestFocus && mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(mCurrentFocusNode);
            viewerEntry.resetFocusSize();
        }
    }

    /**
     * @param freeSplitType
     * <br/>设置窗格等分类型
     */
    public void setFreeSplitType(FreeSplitType freeSplitType) {
        // Runs adjustChildSize even when the layout type is not Free; that call then re-applies
        // only the current type's count and focus.
        if (freeSplitType == null) {
            return;
        }
        if (mFreeSplitType == freeSplitType) {
            return;
        }
        mFreeSplitType = freeSplitType;
        adjustChildSize();
    }

    @Override
    public void setId(int id) {
        mId = id;
    }

    public void setLExpandLevel(LExpandLevel level) {
        if (level == null) {
            return;
        }
        if (mLExpandLevel == level) {
            return;
        }
        mLExpandLevel = level;
        if (mLayoutType == LayoutType.L || mLayoutType == LayoutType.ReverseL) {
            adjustChildSize();
        }
    }

    public void setLayoutType(LayoutType layoutType) {
        if (layoutType == null) {
            return;
        }
        if (layoutType == mLayoutType) {
            return;
        }
        mLayoutType = layoutType;
        // addView and removeView already request a layout when the count changes; when it stays
        // the same the new geometry still needs an explicit request.
        int oldChildCount = getChildCount();
        adjustChildSize();
        if (oldChildCount == getChildCount()) {
            requestLayout();
        }
    }

    public void setMaxUsefulChildCountWithAdaptiveNumbers(int maxUsefulChildCountWithAdaptiveNumbers) {
        if (mMaxUsefulChildCountWithAdaptiveNumbers == maxUsefulChildCountWithAdaptiveNumbers) {
            return;
        }
        mMaxUsefulChildCountWithAdaptiveNumbers = maxUsefulChildCountWithAdaptiveNumbers;
        if (mLayoutType == LayoutType.AdaptiveNumbers) {
            adjustChildSize();
        }
    }

    public void setMaxUsefulChildCountWithAtoN(int maxUsefulChildCountWithAtoN) {
        if (mMaxUsefulChildCountWithAtoN == maxUsefulChildCountWithAtoN) {
            return;
        }
        mMaxUsefulChildCountWithAtoN = maxUsefulChildCountWithAtoN;
        if (mLayoutType == LayoutType.AToN) {
            adjustChildSize();
        }
    }

    /**
     * @param maxUsefulChildCountWithFree
     * <br/>设置自由平铺模式下子窗口的最大数，范围为1到FreeSplitType.SplitMax
     * <br/>调用此方法后，子窗口数目指定但不一定会增加窗口数
     * <br/>如需改变子窗口的具体数目，请调用setFreeSplitType()。
     */
    public void setMaxUsefulChildCountWithFree(int maxUsefulChildCountWithFree) {
        // Clamped to 1..36, so 50 becomes 36 and 0 becomes 1. Unlike the other cap setters, it
        // calls adjustChildSize whatever the layout type.
        maxUsefulChildCountWithFree = Math.max(1, Math.min(maxUsefulChildCountWithFree, FreeSplitType.SplitMax.value()));
        if (maxUsefulChildCountWithFree == mMaxUsefulChildCountWithFree) {
            return;
        }
        mMaxUsefulChildCountWithFree = maxUsefulChildCountWithFree;
        adjustChildSize();
    }

    /**
     * A value of 0 or less removes the PIP cap; getMaxCapacity then returns Integer.MAX_VALUE.
     */
    public void setMaxUsefulChildCountWithPIP(int maxUsefulChildCountWithPIP) {
        if (mMaxUsefulChildCountWithPIP == maxUsefulChildCountWithPIP) {
            return;
        }
        mMaxUsefulChildCountWithPIP = maxUsefulChildCountWithPIP;
        if (mLayoutType == LayoutType.PIP) {
            adjustChildSize();
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOnVideoContainerListener(OnVideoContainerListener l) {
        onVideoContainerListener = l;
    }

    public void setQRtcClient(QRtcClient qRtcClient) {
        mQRtcClient = qRtcClient;
    }

    public void setRingExpandLevel(RingExpandLevel level) {
        if (level == null) {
            return;
        }
        if (mRingExpandLevel == level) {
            return;
        }
        mRingExpandLevel = level;
        if (mLayoutType == LayoutType.Ring) {
            adjustChildSize();
        }
    }

    public void setScalingType(ScalingType scalingType) {
        if (scalingType == null) {
            return;
        }
        if (scalingType == mScalingType) {
            return;
        }
        mScalingType = scalingType;

        // Covers every entry with a viewer, film-image ones included; video entries created later
        // take mScalingType through their constructor.
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            QRtcSurfaceViewViewer viewer = viewerEntry.viewer;
            if (viewer != null) {
                viewer.setScalingType(mScalingType);
            }
        }
    }

    public void setShowText(QRtcSurfaceViewViewer viewer, String sShowText) {
        int index = getIndexOf(viewer);
        if (index < 0) {
            return;
        }
        ViewerEntry viewerEntry = (ViewerEntry) getChildAt(index);
        // Needed because getIndexOf(null) finds a placeholder, whose viewer is null.
        if (viewerEntry.viewer == null) {
            return;
        }
        viewerEntry.setShowText(sShowText);
    }

    /**
     * 设置文字大小类型
     * @param showTextFontSizeType 文字大小类型
     */
    public void setShowTextFontSizeType(ShowTextFontSizeType showTextFontSizeType) {
        if (mShowTextFontSizeType == showTextFontSizeType) {
            return;
        }
        mShowTextFontSizeType = showTextFontSizeType;
        // Recomputes each label with the entry's current size; placeholders and entries without a
        // label are skipped inside setShowTextPosAndFontSize.
        for (int i = 0; i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry)getChildAt(i);
            viewerEntry.setShowTextPosAndFontSize(viewerEntry.getWidth(), viewerEntry.getHeight());
        }
    }

    public void setSignal(QRtcSurfaceViewViewer viewer, int signal) {
        int index = getIndexOf(viewer);
        if (index < 0) {
            return;
        }
        ViewerEntry viewerEntry = (ViewerEntry)getChildAt(index);
        if (viewerEntry.viewer == null) {
            return;
        }
        viewerEntry.setSignal(signal);
    }

    /**
     * @param usefulChildCountWithStandard
     * <br/>设置标准模式窗格数，最小为2
     */
    public void setUsefulChildCountWithStandard(int usefulChildCountWithStandard) {
        // The comparison uses the raw argument before it is raised to at least 2, so passing 1
        // while the count is 2 still re-runs adjustChildSize with an unchanged count.
        if (mUsefulChildCountWithStandard == usefulChildCountWithStandard) {
            return;
        }
        mUsefulChildCountWithStandard = Math.max(2, usefulChildCountWithStandard);
        if (mLayoutType == LayoutType.Standard) {
            adjustChildSize();
        }
    }

    /**
     * Sets each entry's own background; entries created later read the new colour when
     * constructed.
     */
    public void setViewerBackgroundColor(int color) {
        if (color == mBackgroundColor) {
            return;
        }
        mBackgroundColor = color;
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).setBackgroundColor(mBackgroundColor);
        }
    }

    /**
     * @param viewer 指定要改变窗口位置的窗口
     * @param newIndex 相对于父窗口，窗口move的目标位置索引（从0开始）
     * @param recalc 是否马上重新布局，是否对整容器窗口位置进行重新布局
     */
    public void setViewerIndex(QRtcSurfaceViewViewer viewer, int newIndex, boolean recalc) {
        // Removal comes first, so newIndex counts positions without the moved entry. Past the
        // remaining children, placeholders pad to newIndex + 1 and the insertion pushes the last
        // one out: 3 children with index 0 moved to 5 leave 2, grow to 6, and end as 7 with the
        // entry at 5 and a placeholder at 6.
        int oldIndex = getIndexOf(viewer);
        if (oldIndex < 0) {
            return;
        }
        if (newIndex == oldIndex) {
            return;
        }
        ViewerEntry viewerEntry = (ViewerEntry) getChildAt(oldIndex);
        removeViewAt(oldIndex);
        if (newIndex > getChildCount()) {
            expandToSize(newIndex + 1);
        }
        addView(viewerEntry, newIndex);
        if (recalc) {
            // adjustChildSize may trim the padding placeholders again, trailing ones first.
            adjustChildSize();
        }
    }

    public void showFakeFocus() {
        if (!mRequestFocus) {
            return;
        }
        if (mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(mCurrentFocusNode);
            viewerEntry.showFocus();
        }
    }

    public void swapViewer(QRtcSurfaceViewViewer viewer1, QRtcSurfaceViewViewer viewer2) {
        int pos1 = getIndexOf(viewer1);
        if (pos1 < 0) {
            return;
        }
        int pos2 = getIndexOf(viewer2);
        if (pos2 < 0) {
            return;
        }
        ViewerEntry viewerEntry1 = (ViewerEntry) getChildAt(pos1);
        ViewerEntry viewerEntry2 = (ViewerEntry) getChildAt(pos2);
        // Removes the higher index first so the lower one stays valid, then inserts at the lower
        // position first so the higher one is counted with both entries back. Example: entries at
        // 1 and 3 — remove 3, remove 1, put the second entry at 1 and the first at 3.
        if (pos1 < pos2) {
            removeViewAt(pos2);
            removeViewAt(pos1);
            addView(viewerEntry2, pos1);
            addView(viewerEntry1, pos2);
        } else {
            removeViewAt(pos1);
            removeViewAt(pos2);
            addView(viewerEntry1, pos2);
            addView(viewerEntry2, pos1);
        }
        // The bounds pass that follows also rebuilds the neighbour links, which describe the old
        // positions until then.
        requestLayout(); // MUST
    }

    /**
     * Drops focus and forgets the index, so the next requestFakeFocus starts again from index 0.
     */
    public void unFakeFocus() {
        if (!mRequestFocus) {
            return;
        }
        mRequestFocus = false;
        if (mCurrentFocusNode >= 0 && mCurrentFocusNode < getChildCount()) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(mCurrentFocusNode);
            viewerEntry.unFocusNode();
        }
        mCurrentFocusNode = -1;
    }

    private void doRemoveViewer(int index) { // 主要内部使用，空窗口的移除不能抛出OnVideoContainerListener.onChildViewerRemoved回调
        ViewerEntry viewerEntry = (ViewerEntry) getChildAt(index);
        // The listener runs before the viewer is disposed; deliberate is false to mark removals
        // made by the container while trimming or replacing.
        if (null != onVideoContainerListener && !viewerEntry.isPlaceholder()) {
            onVideoContainerListener.onChildViewerRemoved(this, viewerEntry.viewer, false);
        }
        viewerEntry.removeAllViews();
        if (null != viewerEntry.viewer) {
            viewerEntry.viewer.dispose();
        }
        removeViewAt(index);
    }

    /**
     * 扩充到新的指定size
     * @param size 扩充到的新的size
     */
    private void expandToSize(int size) {
        // Appends placeholders at the end; a size not above the current count adds nothing.
        int needExpand = size - getChildCount();
        for (int i = 0; i < needExpand; ++i) {
            ViewerEntry viewerEntry = new ViewerEntry(getContext());
            addView(viewerEntry, -1);
        }
    }

    /**
     * Margin parameters come in the order top, left, bottom, right, unlike Rect's left, top,
     * right, bottom; each margin moves its side of the cell inward.
     */
    private static Rect getChildBounds(int left, int top, int right, int bottom, int topMargin, int leftMargin, int bottomMargin, int rightMargin) {
        return new Rect(left + leftMargin, top + topMargin, right - rightMargin, bottom - bottomMargin);
    }

    /**
     * @param left 布局开始位置left
     * @param top 布局开始位置top
     * @param right 布局结束位置right
     * @param bottom 布局结束位置bottom
     * @return 宽*高按指定布局分割的子窗口布局
     */
    private Rect[] getChildrenBounds(int left, int top, int right, int bottom) {
        // Returns null for an empty container and for layout types with no calculator; both
        // callers then skip placing children.
        if (getChildCount() == 0) {
            return null;
        }
        Rect[] childRects = null;
        if (mLayoutType == LayoutType.Free) {
            childRects = getChildrenBoundsWithFree(left, top, right, bottom);
        }
        else if (mLayoutType == LayoutType.Standard) {
            childRects = getChildrenBoundsWithStandard(left, top, right, bottom);
        }
        else if (mLayoutType == LayoutType.L) {
            childRects = getChildrenBoundsWithL(left, top, right, bottom);
        }
        else if (mLayoutType == LayoutType.ReverseL) {
            childRects = getChildrenBoundsWithReverseL(left, top, right, bottom);
        }
        else if (mLayoutType == LayoutType.Ring) {
            childRects = getChildrenBoundsWithRing(left, top, right, bottom);
        }
        else if (mLayoutType == LayoutType.Two) {
            childRects = getChildrenBoundsWithTwo(left, top, right, bottom);
        }
        else if (mLayoutType == LayoutType.PIP) {
            childRects = getChildrenBoundsWithPIP(left, top, right, bottom);
        }
        else if (mLayoutType == LayoutType.AToN || (mLayoutType == LayoutType.FiveLeft || mLayoutType == LayoutType.FiveRight)) {
            childRects = getChildrenBoundsWithAToN(left, top, right, bottom);
        }
        else if (mLayoutType == LayoutType.AdaptiveNumbers) {
            childRects = getChildrenBoundsWithAdaptiveNumbers(left, top, right, bottom);
        }
        return childRects;
    }

    private Rect[] getChildrenBoundsWithAToN(int left, int top, int right, int bottom) {
        Rect[] childRects = new Rect[getChildCount()];

        int desiredWidth = right - left;
        int desideredHeight = bottom - top;

        // nWindows counts the small cells beside A, so at least two children are needed;
        // adjustChildSize keeps AToN at two or more and Five at 5, and AdaptiveNumbers sends only
        // odd counts that are not perfect squares.
        int nWindows = getChildCount() - 1;
        int topMargin = 0, bottomMargin = 0, leftMargin = 0, rightMargin = 0;
        if (mDividerWidth > 0) {
            topMargin = leftMargin = mDividerWidth / 2;
            bottomMargin = rightMargin = mDividerWidth - mDividerWidth / 2;
        }

        // A tall area stacks A above a strip of small cells; a square or wide one puts A left of a
        // column.
        if (desideredHeight > desiredWidth) {
            // 窗格竖直排列: A窗格在上边, 其余窗格在底部横向并列
            //  +-----------------------+
            //  +                       +
            //  +           A           +
            //  +                       +
            //  +-----+------+----+-----+
            //  +  B  |  C   |... |  Z  +
            //  +-----+------+----+-----+
            //
            int subWidth = desiredWidth / nWindows;
            // Example: 1080 x 1920 with 5 children gives 4 small cells 270 px wide and 480 px
            // tall, so A covers the top 1440 px.
            int subHeight = desideredHeight / nWindows;
            int remainValue = desiredWidth % nWindows;
            int nTop = desideredHeight - subHeight;

            // 竖直排列时，A窗格在上边
            Rect originBound = getChildBounds(0, 0, desiredWidth, nTop, 0, 0, bottomMargin, 0);
            childRects[0] = originBound;
            ViewerEntry viewerEntryA = (ViewerEntry) getChildAt(0);
            viewerEntryA.setTopViewer(null);
            viewerEntryA.setLeftViewer(null);
            viewerEntryA.setRightViewer(null);
            viewerEntryA.setBottomViewer((ViewerEntry) getChildAt(1));

            int nLeft = 0;
            for (int i = 0; i < getChildCount() - 1; ++i) {
                // Width remainder pixels go to the leftmost cells, one each, as remainValue drops
                // by one per cell.
                int nRight = nLeft + subWidth + (remainValue > 0 ? 1 : 0);
                int currentLeftMargin = (i != 0 ? leftMargin : 0);
                int currentRightMargin = (i != getChildCount() - 2 ? rightMargin : 0);
                Rect bound = getChildBounds(nLeft, nTop, nRight, desideredHeight, topMargin, currentLeftMargin, 0, currentRightMargin);
                childRects[i + 1] = bound;

                nLeft = nRight;
                --remainValue;

                ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i + 1);
                viewerEntry.setTopViewer((ViewerEntry) getChildAt(0));
                viewerEntry.setBottomViewer(null);
                viewerEntry.setLeftViewer(i == 0 ? null : (ViewerEntry) getChildAt(i));
                viewerEntry.setRightViewer(i == getChildCount() - 2 ? null : (ViewerEntry) getChildAt(i + 2));
            }
        } else {
            // 窗格横向排列: A窗格在左边, 其余窗格在右边纵向并列
            //  +-----------------+-----+
            //  +                 +  B  +
            //  +                 +-----+
            //  +        A        +  C  +
            //  +                 +-----+
            //  +                 + ... +
            //  +                 +-----+
            //  +                 +  Z  +
            //  +-----------------+-----+
            //
            int subWidth = desiredWidth / nWindows;
            // Example: 1920 x 1080 with 5 children gives A 1440 px wide and four cells 270 px tall
            // in the right column.
            int subHeight = desideredHeight / nWindows;
            int remainValue = desideredHeight % nWindows;
            int nLeft = desiredWidth - subWidth;

            // 横向排列时，A窗格在左边
            Rect originBound = getChildBounds(0, 0, nLeft, desideredHeight, 0, 0, 0, rightMargin);
            childRects[0] = originBound;
            ViewerEntry viewerEntryA = (ViewerEntry) getChildAt(0);
            viewerEntryA.setTopViewer(null);
            viewerEntryA.setLeftViewer(null);
            viewerEntryA.setRightViewer((ViewerEntry) getChildAt(1));
            viewerEntryA.setBottomViewer(null);

            int nTop = 0;
            for (int i = 0; i < getChildCount() - 1; ++i) {
                int nBottom = nTop + subHeight + (remainValue > 0 ? 1 : 0);
                int currentTopMargin = (i != 0 ? topMargin : 0);
                int currentBottomMargin = (i != getChildCount() - 2 ? bottomMargin : 0);
                Rect bound = getChildBounds(nLeft, nTop, desiredWidth, nBottom, currentTopMargin, leftMargin, currentBottomMargin, 0);
                childRects[i + 1] = bound;

                nTop = nBottom;
                --remainValue;

                ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i + 1);
                viewerEntry.setTopViewer(i == 0 ? null : (ViewerEntry) getChildAt(i));
                viewerEntry.setBottomViewer(i == getChildCount() - 2 ? null : (ViewerEntry) getChildAt(i + 2));
                viewerEntry.setLeftViewer((ViewerEntry) getChildAt(0));
                viewerEntry.setRightViewer(null);
            }
        }

        return childRects;
    }

    /**
     * Chooses by child count: 2 uses Two, a perfect square such as 1, 4 or 9 uses Free, any other
     * even count from 6 up uses L, and the remaining odd counts such as 3, 5 and 7 use AToN.
     */
    private Rect[] getChildrenBoundsWithAdaptiveNumbers(int left, int top, int right, int bottom) {
        int nCurrentChildCount = getChildCount();
        if (nCurrentChildCount == 2) {
            return getChildrenBoundsWithTwo(left, top, right, bottom);
        }
        else {
            // 窗格数为完全平方数时使用平铺布局
            int ceilValue = (int) Math.ceil(Math.sqrt(nCurrentChildCount));
            if (ceilValue * ceilValue == nCurrentChildCount) {
                return getChildrenBoundsWithFree(left, top, right, bottom);
            }
            else {
                int nSplitCount = Math.max(3, (int)Math.ceil(nCurrentChildCount / 2.0));
                int desChildCount = nSplitCount * 2;
                if (desChildCount == nCurrentChildCount) {
                    return getChildrenBoundsWithL(left, top, right, bottom);
                }
                else {
                    return getChildrenBoundsWithAToN(left, top, right, bottom);
                }
            }
        }
    }

    private Rect[] getChildrenBoundsWithFree(int left, int top, int right, int bottom) {
        int desiredWidth = right - left;
        int desideredHeight = bottom - top;

        // Expects a square child count, which adjustChildSize keeps for Free and AdaptiveNumbers
        // checks before calling; cells fill row by row, so child i * splitNum + j is row i, column
        // j.
        int splitNum = Math.max(1, (int)Math.ceil(Math.sqrt(getChildCount())));
        Rect[] childRects = new Rect[getChildCount()];
        int subWidth = desiredWidth / splitNum;
        int subHeight = desideredHeight / splitNum;
        int horiRemainValue = desiredWidth % splitNum;
        int vertRemainValue = desideredHeight % splitNum;

        int topMargin = 0, bottomMargin = 0, leftMargin = 0, rightMargin = 0;
        if (mDividerWidth > 0) {
            topMargin = leftMargin = mDividerWidth / 2;
            bottomMargin = rightMargin = mDividerWidth - mDividerWidth / 2;
        }

        int nLeft = 0, nTop = 0;
        for (int i = 0; i < splitNum; ++i) {
            // Rows take the height remainder one pixel each from the top, and in every row the
            // columns take the width remainder from the left. Example: height 601 in 3 rows gives
            // 201, 200, 200.
            int nBottom = (nTop + subHeight + (vertRemainValue > 0 ? 1 : 0));
            for (int j = 0; j < splitNum; ++j) {
                int nRight = (nLeft + subWidth + (horiRemainValue > 0 ? 1 : 0));

                // Only inner edges get a margin: the first row has no top margin, the last no
                // bottom, and likewise for columns, so the grid meets the container's edges.
                int currentLeftMargin = 0, currentTopMargin = 0, currentBottomMargin = 0, currentRightMargin = 0;
                if (i != 0) {
                    currentTopMargin = topMargin;
                }
                if (j != 0) {
                    currentLeftMargin = leftMargin;
                }
                if (i != splitNum - 1) {
                    currentBottomMargin = bottomMargin;
                }
                if (j != splitNum - 1) {
                    currentRightMargin = rightMargin;
                }
                Rect bound = getChildBounds(nLeft, nTop, nRight, nBottom, currentTopMargin, currentLeftMargin, currentBottomMargin, currentRightMargin);
                childRects[i * splitNum + j] = bound;

                --horiRemainValue;
                nLeft = nRight;

                ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i * splitNum + j);
                viewerEntry.setTopViewer(i == 0 ? null : (ViewerEntry) getChildAt((i - 1) * splitNum + j));
                viewerEntry.setBottomViewer(i == splitNum - 1 ? null : (ViewerEntry) getChildAt((i + 1) * splitNum + j));
                viewerEntry.setLeftViewer(j == 0 ? null : (ViewerEntry) getChildAt(i * splitNum + j - 1));
                viewerEntry.setRightViewer(j == splitNum - 1 ? null : (ViewerEntry) getChildAt(i * splitNum + j + 1));
            }
            --vertRemainValue;
            // The width remainder is reset for every row so columns line up across rows.
            horiRemainValue = desiredWidth % splitNum;
            nLeft = 0;
            nTop = nBottom;
        }

        return childRects;
    }

    private Rect[] getChildrenBoundsWithL(int left, int top, int right, int bottom) {
        int desiredWidth = right - left;
        int desideredHeight = bottom - top;
        int nCurrentChildCount = getChildCount();

        //  +------+-----------+
        //  +  1   +           +
        //  +------+     0     +
        //  +  2   +           +
        //  +------+-----+-----+
        //  +  3   +  4  +  5  +
        //  +------+-----+-----+
        //
        int nSplitCount = Math.max(3, (int)Math.ceil(nCurrentChildCount / 2.0));
        // Child 0 is the large cell, 1 to n the left column top to bottom, and n + 1 to 2n - 1 the
        // bottom row right of the column, so 2n children are expected. Example: 1920 x 1080 with 6
        // children gives n = 3, a 640 px wide column of 360 px rows, the large cell at 640..1920
        // by 0..720, and cells 4 and 5 each 640 px wide below it.
        Rect[] childRects = new Rect[getChildCount()];
        int subWidth = desiredWidth / nSplitCount;
        int subHeight = desideredHeight / nSplitCount;
        int horiRemainValue = desiredWidth % nSplitCount;
        int vertRemainValue = desideredHeight % nSplitCount;

        int topMargin = 0, bottomMargin = 0, leftMargin = 0, rightMargin = 0;
        if (mDividerWidth > 0) {
            topMargin = leftMargin = mDividerWidth / 2;
            bottomMargin = rightMargin = mDividerWidth - mDividerWidth / 2;
        }

        // Step1: 左边列
        int childSubWidth = (subWidth + (horiRemainValue > 0 ? 1 : 0));
        --horiRemainValue;
        int nTop = 0;
        for (int i = 1; i <= nSplitCount; ++i) {
            int nBottom = (nTop + subHeight + (vertRemainValue > 0 ? 1 : 0));
            int currentTopMargin = (i != 1 ? topMargin : 0);
            int currentBottomMargin = (i != nSplitCount ? bottomMargin : 0);
            Rect bound = getChildBounds(0, nTop, childSubWidth, nBottom, currentTopMargin, 0, currentBottomMargin, rightMargin);
            childRects[i] = bound;

            nTop = nBottom;
            --vertRemainValue;

            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            viewerEntry.setTopViewer(i == 1 ? null : (ViewerEntry) getChildAt(i - 1));
            viewerEntry.setBottomViewer(i == nSplitCount ? null : (ViewerEntry) getChildAt(i + 1));
            viewerEntry.setLeftViewer(null);
            // The column's last cell, in the bottom-left corner, links right to the first
            // bottom-row cell; the others link right to the large cell.
            viewerEntry.setRightViewer(i == nSplitCount ? (ViewerEntry) getChildAt(nSplitCount + 1) : (ViewerEntry) getChildAt(0));
        }

        // Step2: 右上大窗格
        int nLeft = childSubWidth;
        Rect bound = getChildBounds(nLeft, 0, desiredWidth, desideredHeight - subHeight, 0, leftMargin, bottomMargin, 0);
        childRects[0] = bound;
        ViewerEntry viewerEntry0 = (ViewerEntry) getChildAt(0);
        viewerEntry0.setTopViewer(null);
        viewerEntry0.setRightViewer(null);
        viewerEntry0.setLeftViewer((ViewerEntry) getChildAt(1));
        viewerEntry0.setBottomViewer((ViewerEntry) getChildAt(nSplitCount + 1));

        // Step3: 底部横列
        nTop = nTop - subHeight;
        for (int i = nSplitCount + 1; i < nSplitCount * 2; ++i) {
            int nRight = nLeft + subWidth + (horiRemainValue > 0 ? 1 : 0);
            int currentRightMargin = (i != nSplitCount * 2 - 1 ? rightMargin : 0);
            bound = getChildBounds(nLeft, nTop, nRight, nTop + subHeight, topMargin, leftMargin, 0, currentRightMargin);
            childRects[i] = bound;

            nLeft = nRight;
            --horiRemainValue;

            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            viewerEntry.setTopViewer((ViewerEntry) getChildAt(0));
            viewerEntry.setBottomViewer(null);
            viewerEntry.setLeftViewer((ViewerEntry) getChildAt(i - 1));
            viewerEntry.setRightViewer(i == nSplitCount * 2 - 1 ? null : (ViewerEntry) getChildAt(i + 1));
        }

        return childRects;
    }

    private Rect[] getChildrenBoundsWithPIP(int left, int top, int right, int bottom) {
        // Child 0 covers the whole area and every other child is a small window in a row along the
        // bottom right, placed from the last index leftwards and inset from the right and bottom
        // by mFocusSize. Later children are drawn over earlier ones, so the small windows appear
        // on top of the main one.
        Rect[] childRects = new Rect[getChildCount()];

        int desiredWidth = right - left;
        int desideredHeight = bottom - top;

        //
        //  set main first and at bottom
        //
        Rect originBound = getChildBounds(0, 0, desiredWidth, desideredHeight, 0, 0, 0, 0);
        childRects[0] = originBound;

        ViewerEntry viewerEntry0 = (ViewerEntry) getChildAt(0);
        viewerEntry0.setTopViewer(null);
        viewerEntry0.setLeftViewer(null);
        viewerEntry0.setRightViewer(null);
        // getChildAt(1) returns null when only the main cell exists, which leaves no bottom link.
        viewerEntry0.setBottomViewer((ViewerEntry) getChildAt(1));

        //
        //  set sub from right to left and at top
        //
        int nWindows = getChildCount() - 1;
        // Each small window takes a quarter of the width inside the insets, or less when there are
        // more than four; height is a fifth of the inset height when that exceeds the inset width,
        // else a quarter. Example: 1920 x 1080, focus size 0 and one small window give 480 x 270
        // at x 1440..1920, y 810..1080.
        int subWidth = (int)(1.0f/Math.max(4, nWindows) * (desiredWidth - mFocusSize * 2));
        int subHeight = ((desideredHeight - mFocusSize) > (desiredWidth - mFocusSize * 2)) ? (desideredHeight - mFocusSize) / 5 : (desideredHeight - mFocusSize) / 4;
        int nRight = desiredWidth - mFocusSize;
        int nLeft = nRight - subWidth;
        int nTop = (desideredHeight - mFocusSize) - subHeight;
        int nBottom = desideredHeight - mFocusSize;
        for (int i = getChildCount() - 1; i >= 1; --i) {
            Rect bound = getChildBounds(nLeft, nTop, nRight, nBottom, 0, 0, 0, 0);
            childRects[i] = bound;

            nRight = nLeft;
            nLeft = nRight - subWidth;

            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            viewerEntry.setTopViewer(viewerEntry0);
            viewerEntry.setBottomViewer(null);
            viewerEntry.setLeftViewer(i == 1 ? null : (ViewerEntry) getChildAt(i - 1));
            viewerEntry.setRightViewer(i == getChildCount() - 1 ? null : (ViewerEntry) getChildAt(i + 1));
        }

        return childRects;
    }

    private Rect[] getChildrenBoundsWithReverseL(int left, int top, int right, int bottom) {
        int desiredWidth = right - left;
        int desideredHeight = bottom - top;
        int nCurrentChildCount = getChildCount();

        //  +-----------+------+
        //  +           +  1   +
        //  +     0     +------+
        //  +           +  2   +
        //  +-----+-----+------+
        //  +  3  +  4  +  5   +
        //  +-----+-----+------+
        //
        int nSplitCount = Math.max(3, (int)Math.ceil(nCurrentChildCount / 2.0));
        // Child 0 is the large top-left cell, 1 to n - 1 the right column from the top, and n to
        // 2n - 1 the bottom row across the full width. Example: 1920 x 1080 with 6 children gives
        // n = 3, the large cell at 0..1280 by 0..720, cells 1 and 2 at x 1280..1920, and cells 3
        // to 5 each 640 px wide along the bottom 360 px.
        Rect[] childRects = new Rect[getChildCount()];
        int subWidth = desiredWidth / nSplitCount;
        int subHeight = desideredHeight / nSplitCount;
        int horiRemainValue = desiredWidth % nSplitCount;
        int vertRemainValue = desideredHeight % nSplitCount;

        int topMargin = 0, bottomMargin = 0, leftMargin = 0, rightMargin = 0;
        if (mDividerWidth > 0) {
            topMargin = leftMargin = mDividerWidth / 2;
            bottomMargin = rightMargin = mDividerWidth - mDividerWidth / 2;
        }

        // Step1: 左上大窗格
        int nLeft = 0, nTop = 0;
        int nRight = desiredWidth - subWidth;
        int nBottom = desideredHeight - subHeight;
        int currentLeftMargin = 0, currentTopMargin = 0, currentBottomMargin = bottomMargin, currentRightMargin = rightMargin;
        Rect bound = getChildBounds(nLeft, nTop, nRight, nBottom, currentTopMargin, currentLeftMargin, currentBottomMargin, currentRightMargin);
        childRects[0] = bound;
        ViewerEntry viewerEntry0 = (ViewerEntry) getChildAt(0);
        viewerEntry0.setTopViewer(null);
        viewerEntry0.setLeftViewer(null);
        viewerEntry0.setRightViewer((ViewerEntry) getChildAt(1));
        viewerEntry0.setBottomViewer((ViewerEntry) getChildAt(nSplitCount));

        // Step2: 右边列
        nRight = desiredWidth;
        nLeft = desiredWidth - subWidth;
        nTop = 0;
        for (int i = 1; i < nSplitCount; ++i) {
            nBottom = nTop + subHeight + (vertRemainValue > 0 ? 1 : 0);

            currentTopMargin = (i != 1 ? topMargin : 0);
            currentLeftMargin = leftMargin;
            currentRightMargin = 0;
            currentBottomMargin = bottomMargin;
            bound = getChildBounds(nLeft, nTop, nRight, nBottom, currentTopMargin, currentLeftMargin, currentBottomMargin, currentRightMargin);
            childRects[i] = bound;

            nTop = nBottom;
            --vertRemainValue;

            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            viewerEntry.setTopViewer(i == 1 ? null : (ViewerEntry) getChildAt(i - 1));
            // The lowest column cell links down to the last bottom-row cell, which lies under it.
            viewerEntry.setBottomViewer(i == nSplitCount - 1 ? (ViewerEntry) getChildAt(nSplitCount * 2 - 1) : (ViewerEntry) getChildAt(i + 1));
            viewerEntry.setLeftViewer((ViewerEntry) getChildAt(0));
            viewerEntry.setRightViewer(null);
        }

        // Step3: 底部横列
        int childSubHeight = subHeight;
        nLeft = 0;
        for (int i = 0; i < nSplitCount; ++i) {
            nRight = nLeft + subWidth + (horiRemainValue > 0 ? 1 : 0);
            nBottom = nTop + childSubHeight;
            currentLeftMargin =  (i != 0 ? leftMargin : 0);
            currentTopMargin = topMargin;
            currentRightMargin =  (i != nSplitCount - 1 ? rightMargin : 0);
            currentBottomMargin = 0;
            bound = getChildBounds(nLeft, nTop, nRight, nBottom, currentTopMargin, currentLeftMargin, currentBottomMargin, currentRightMargin);
            childRects[nSplitCount + i] = bound;

            nLeft = nRight;
            --horiRemainValue;

            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(nSplitCount + i);
            // Bottom-row cells link up to the large cell, except the last, which sits under the
            // column and links to its lowest cell, n - 1.
            viewerEntry.setTopViewer(i == nSplitCount - 1 ? (ViewerEntry) getChildAt(nSplitCount - 1) : (ViewerEntry) getChildAt(0));
            viewerEntry.setBottomViewer(null);
            viewerEntry.setLeftViewer(i == 0 ? null : (ViewerEntry) getChildAt(nSplitCount + i - 1));
            viewerEntry.setRightViewer(i == nSplitCount-1 ? null : (ViewerEntry) getChildAt(nSplitCount + i + 1));
        }

        return childRects;
    }

    /** 最大可以扩展的子窗格数为21 */
    private Rect[] getChildrenBoundsWithRing(int left, int top, int right, int bottom) {
        int nCurrentChildCount = getChildCount();
        int nUsefulChildCount = nCurrentChildCount - getTailingPlaceholderChildCount();
        //  +-----------+------------+------------+
        //  +           +            +            +
        //  +-----------+------------+------------+
        //  +           +                         +
        //  +-----------+                         +
        //  +                                     +
        //  +-----------+                         +
        //  +           +                         +
        //  +-----------+------------+------------+
        //  +           +            +            +
        //  +-----------+------------+------------+
        //
        int nSplitCount = Math.max(4, (Math.min(nUsefulChildCount, mRingExpandLevel.value()) + 6) / 4);
        // Mirrors the formula in adjustChildSize, trailing placeholders excluded. Children are
        // ordered centre first, then the top row left to right, then a left and right pair for
        // each middle row, then the bottom row, 4n - 3 in all.
        Rect[] childRects = new Rect[getChildCount()];
        int desiredWidth = right - left;
        int desideredHeight = bottom - top;
        int subWidth = desiredWidth / nSplitCount;
        int subHeight = desideredHeight / nSplitCount;
        int horiRemainValue = desiredWidth % nSplitCount;
        int vertRemainValue = desideredHeight % nSplitCount;

        int topMargin = 0, bottomMargin = 0, leftMargin = 0, rightMargin = 0;
        if (mDividerWidth > 0) {
            topMargin = leftMargin = mDividerWidth / 2;
            bottomMargin = rightMargin = mDividerWidth - mDividerWidth / 2;
        }

        // Step1: 中间大窗格
        int nLeft = subWidth + (horiRemainValue > 0 ? 1 : 0), nRight = desiredWidth - subWidth;
        int nTop = subHeight + (vertRemainValue > 0 ? 1 : 0), nBottom = desideredHeight - subHeight;
        Rect bound = getChildBounds(nLeft, nTop, nRight, nBottom, topMargin, leftMargin, bottomMargin, rightMargin);
        childRects[0] = bound;
        ViewerEntry viewerEntry0 = (ViewerEntry) getChildAt(0);
        // Up goes to child 2, the second top-row cell; left and right go to the first left and
        // right side cells; down goes to the third-from-last child, in the bottom row.
        viewerEntry0.setTopViewer((ViewerEntry) getChildAt(2));
        viewerEntry0.setLeftViewer((ViewerEntry) getChildAt(nSplitCount + 1));
        viewerEntry0.setBottomViewer((ViewerEntry) getChildAt(getChildCount() - 3));
        viewerEntry0.setRightViewer((ViewerEntry) getChildAt(nSplitCount + 2));

        // Step2: 上面横列
        int index = 1;
        int childSubHeight = subHeight + (vertRemainValue > 0 ? 1 : 0);
        --vertRemainValue;
        // The top row uses its own copy of the width remainder so horiRemainValue stays whole for
        // the left column and the bottom row.
        int topRemainValue = horiRemainValue;
        nLeft = 0;
        for (int i = 0; i < nSplitCount; ++i) {
            nRight = nLeft + subWidth + (topRemainValue > 0 ? 1 : 0);
            int currentLeftMargin = (i != 0 ? leftMargin : 0), currentRightMargin = (i != nSplitCount - 1 ? rightMargin : 0);
            bound = getChildBounds(nLeft, 0, nRight, childSubHeight, 0, currentLeftMargin, bottomMargin, currentRightMargin);
            childRects[index] = bound;

            --topRemainValue;
            nLeft = nRight;

            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(index);
            viewerEntry.setLeftViewer(i == 0 ? null : (ViewerEntry) getChildAt(index - 1));
            viewerEntry.setRightViewer(i == nSplitCount - 1 ? null : (ViewerEntry) getChildAt(index + 1));
            viewerEntry.setTopViewer(null);
            // The top row's first cell links down to the first left side cell, its last cell to
            // the first right side cell, and those between to the centre.
            if (i == 0) {
                viewerEntry.setBottomViewer((ViewerEntry) getChildAt(index + nSplitCount));
            } else if (i != nSplitCount - 1) {
                viewerEntry.setBottomViewer((ViewerEntry) getChildAt(0));
            } else {
                viewerEntry.setBottomViewer((ViewerEntry) getChildAt(index + 2));
            }
            ++index;
        }

        // Step3: 处理两侧纵列
        nTop = childSubHeight;
        for (int j = 1; j < nSplitCount - 1; ++j) {
            nBottom = nTop + subHeight + (vertRemainValue > 0 ? 1 : 0);
            --vertRemainValue;

            // Substep1: 左边
            bound = getChildBounds(0, nTop, subWidth + (horiRemainValue > 0 ? 1 : 0), nBottom, topMargin, 0, bottomMargin, rightMargin);
            childRects[index] = bound;

            ViewerEntry leftViewerEntry = (ViewerEntry) getChildAt(index);
            leftViewerEntry.setLeftViewer(null);
            leftViewerEntry.setRightViewer((ViewerEntry) getChildAt(0));
            leftViewerEntry.setTopViewer((j == 1) ? (ViewerEntry) getChildAt(1) : (ViewerEntry) getChildAt(index - 2));
            leftViewerEntry.setBottomViewer((ViewerEntry) getChildAt(index + 2));
            ++index;

            // Substep2: 右边
            bound = getChildBounds(desiredWidth - subWidth, nTop, desiredWidth, nBottom, topMargin, leftMargin, bottomMargin, 0);
            childRects[index] = bound;

            ViewerEntry rightViewerEntry = (ViewerEntry) getChildAt(index);
            rightViewerEntry.setLeftViewer((ViewerEntry) getChildAt(0));
            rightViewerEntry.setRightViewer(null);
            rightViewerEntry.setTopViewer((j == 1) ? (ViewerEntry) getChildAt(nSplitCount) : (ViewerEntry) getChildAt(index - 2));
            // The last right side cell links down to index + n, the last bottom-row cell; the
            // others link to the next right cell two indices on.
            rightViewerEntry.setBottomViewer((j != nSplitCount - 2) ? (ViewerEntry) getChildAt(index + 2) : (ViewerEntry) getChildAt(index + nSplitCount));
            ++index;

            nTop = nBottom;
        }

        // Step4: 底部横列
        nLeft = 0;
        // The bottom row gets one extra pixel only if the top row and the sides have not used up
        // the height remainder.
        childSubHeight = subHeight + (vertRemainValue > 0 ? 1 : 0);
        for (int i = 0; i < nSplitCount; ++i) {
            nRight = nLeft + subWidth + (horiRemainValue > 0 ? 1 : 0);
            int currentLeftMargin = (i != 0 ? leftMargin : 0), currentRightMargin = (i != nSplitCount - 1 ? rightMargin : 0);
            bound = getChildBounds(nLeft, nTop, nRight, nTop + childSubHeight, topMargin, currentLeftMargin, 0, currentRightMargin);
            childRects[index] = bound;

            --horiRemainValue;
            nLeft = nRight;

            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(index);
            viewerEntry.setLeftViewer(i == 0 ? null : (ViewerEntry) getChildAt(index - 1));
            viewerEntry.setRightViewer(i == nSplitCount - 1 ? null : (ViewerEntry) getChildAt(index + 1));
            viewerEntry.setBottomViewer(null);
            // The first bottom cell links up to the last left side cell, two indices back; the
            // last links to the last right side cell, n indices back; the others link to the
            // centre.
            if (i == 0) {
                viewerEntry.setTopViewer((ViewerEntry) getChildAt(index - 2));
            } else if (i != nSplitCount - 1) {
                viewerEntry.setTopViewer((ViewerEntry) getChildAt(0));
            } else {
                viewerEntry.setTopViewer((ViewerEntry) getChildAt(index - nSplitCount));
            }
            ++index;
        }

        return childRects;
    }

    private Rect[] getChildrenBoundsWithStandard(int left, int top, int right, int bottom) {
        // A wide area places the cells side by side, one per child; a square or tall one stacks
        // them. Remainder pixels go to the first cells.
        Rect[] childRects = new Rect[getChildCount()];

        int desiredWidth = right - left;
        int desideredHeight = bottom - top;

        int topMargin = 0, bottomMargin = 0, leftMargin = 0, rightMargin = 0;
        if (mDividerWidth > 0) {
            topMargin = leftMargin = mDividerWidth / 2;
            bottomMargin = rightMargin = mDividerWidth - mDividerWidth / 2;
        }

        if (desideredHeight < desiredWidth) {
            // 窗格横向并列
            int subWidth = desiredWidth / getChildCount();
            int horiRemainValue = desiredWidth % getChildCount();

            int nLeft = 0, nTop = 0, nRight, nBottom = desideredHeight;
            for (int i = 0; i < getChildCount(); ++i) {
                nRight = nLeft + subWidth + (horiRemainValue > 0 ? 1 : 0);
                Rect bound = getChildBounds(nLeft, nTop, nRight, nBottom, 0, (i != 0 ? leftMargin : 0), 0, (i != getChildCount()-1 ? rightMargin : 0));
                childRects[i] = bound;
                --horiRemainValue;
                nLeft = nRight;

                ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
                viewerEntry.setTopViewer(null);
                viewerEntry.setBottomViewer(null);
                viewerEntry.setLeftViewer(i > 0 ? (ViewerEntry) getChildAt(i - 1) : null);
                viewerEntry.setRightViewer(i < getChildCount() - 1 ? (ViewerEntry) getChildAt(i + 1) : null);
            }
        } else {
            // 窗格竖直并列
            int subHeight = desideredHeight / getChildCount();
            int vertRemainValue = desideredHeight % getChildCount();

            int nLeft = 0, nTop = 0, nRight = desiredWidth, nBottom;
            for (int i = 0; i < getChildCount(); ++i) {
                nBottom = nTop + subHeight + (vertRemainValue > 0 ? 1 : 0);
                Rect bound = getChildBounds(nLeft, nTop, nRight, nBottom, (i != 0 ? topMargin : 0), 0, (i != getChildCount()-1 ? bottomMargin : 0), 0);
                childRects[i] = bound;
                --vertRemainValue;
                nTop = nBottom;

                ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
                viewerEntry.setTopViewer(i > 0 ? (ViewerEntry) getChildAt(i - 1) : null);
                viewerEntry.setBottomViewer(i < getChildCount() - 1 ? (ViewerEntry) getChildAt(i + 1) : null);
                viewerEntry.setLeftViewer(null);
                viewerEntry.setRightViewer(null);
            }
        }

        return childRects;
    }

    private Rect[] getChildrenBoundsWithTwo(int left, int top, int right, int bottom) {
        // Only children 0 and 1 are placed, so this serves Two and AdaptiveNumbers with two
        // children. The first cell takes the odd pixel: a 1081 px tall area gives 541 to the top
        // cell and 540 to the bottom.
        Rect[] childRects = new Rect[getChildCount()];

        int desiredWidth = right - left;
        int desideredHeight = bottom - top;

        int topMargin = 0, bottomMargin = 0, leftMargin = 0, rightMargin = 0;
        if (mDividerWidth > 0) {
            topMargin = leftMargin = mDividerWidth / 2;
            bottomMargin = rightMargin = mDividerWidth - mDividerWidth / 2;
        }

        // A square area goes side by side here, while Standard stacks it.
        if (desideredHeight > desiredWidth) {
            //  +-----------+
            //  +           +
            //  +     A     +
            //  +-----------+
            //  +           +
            //  +     B     +
            //  +-----------+
            //
            int subWidth = desiredWidth;
            int subHeight = desideredHeight / 2;

            int nLeft = 0, nTop = 0;
            int nRight = subWidth;
            int nBottom = desideredHeight - subHeight;
            Rect bound = getChildBounds(nLeft, nTop, nRight, nBottom, 0, 0, bottomMargin, 0);
            childRects[0] = bound;

            nLeft = 0;
            nTop = desideredHeight - subHeight;
            nRight = desiredWidth;
            nBottom = desideredHeight;
            bound = getChildBounds(nLeft, nTop, nRight, nBottom, topMargin, 0, 0, 0);
            childRects[1] = bound;

            ViewerEntry viewerEntryA = (ViewerEntry) getChildAt(0);
            viewerEntryA.setTopViewer(null);
            viewerEntryA.setBottomViewer((ViewerEntry) getChildAt(1));
            viewerEntryA.setLeftViewer(null);
            viewerEntryA.setRightViewer(null);

            ViewerEntry viewerEntryB = (ViewerEntry) getChildAt(1);
            viewerEntryB.setTopViewer((ViewerEntry) getChildAt(0));
            viewerEntryB.setBottomViewer(null);
            viewerEntryB.setLeftViewer(null);
            viewerEntryB.setRightViewer(null);
        } else {
            //  +-----+-----+
            //  +     +     +
            //  +  A  |  B  +
            //  +     +     +
            //  +-----+-----+
            //
            int subWidth = desiredWidth / 2;

            int nLeft = 0, nTop = 0;
            int nRight = desiredWidth - subWidth;
            int nBottom = desideredHeight;
            Rect bound = getChildBounds(nLeft, nTop, nRight, nBottom, 0, 0, 0, rightMargin);
            childRects[0] = bound;

            nLeft = desiredWidth - subWidth;
            nTop = 0;
            nRight = desiredWidth;
            nBottom = desideredHeight;
            bound = getChildBounds(nLeft, nTop, nRight, nBottom, 0, leftMargin, 0, 0);
            childRects[1] = bound;

            ViewerEntry viewerEntryA = (ViewerEntry) getChildAt(0);
            viewerEntryA.setTopViewer(null);
            viewerEntryA.setBottomViewer(null);
            viewerEntryA.setLeftViewer(null);
            viewerEntryA.setRightViewer((ViewerEntry) getChildAt(1));

            ViewerEntry viewerEntryB = (ViewerEntry) getChildAt(1);
            viewerEntryB.setTopViewer(null);
            viewerEntryB.setBottomViewer(null);
            viewerEntryB.setLeftViewer((ViewerEntry) getChildAt(0));
            viewerEntryB.setRightViewer(null);
        }

        return childRects;
    }

    /**
     * Length of the run of placeholders at the end of the list; the first viewer from the end
     * stops the count.
     */
    private int getTailingPlaceholderChildCount() {
        int count = 0;
        for (int i = getChildCount() - 1; i >= 0; --i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (viewerEntry.isPlaceholder()) {
                ++count;
            } else {
                break;
            }
        }
        return count;
    }

    private void removeLeadingPlaceholderChildViewers(int count) {
        List<Integer> removeIndices = new ArrayList<>();
        // The scan does not stop at the first viewer: it takes the first count placeholders found
        // anywhere from the front.
        for (int i = 0; count > 0 && i < getChildCount(); ++i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (viewerEntry.isPlaceholder()) {
                removeIndices.add(i);
                --count;
            }
        }
        // 从后往前移除，避免前面的移除使后面的索引错位
        for (int i = removeIndices.size() - 1; i >= 0; --i) {
            doRemoveViewer(removeIndices.get(i));
        }
    }

    private void removeTrailingPlaceholderChildViewers(int count) {
        List<Integer> removeIndices = new ArrayList<>();
        // Stops at the first viewer from the end. Indices are gathered in descending order, so
        // removing them in list order never shifts one still to come.
        for (int i = getChildCount() - 1; count > 0 && i >= 0; --i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (viewerEntry.isPlaceholder()) {
                removeIndices.add(i);
                --count;
            } else {
                break;
            }
        }
        for (Integer pos : removeIndices) {
            doRemoveViewer(pos);
        }
    }

    /**
     * @param countShouldBeRemoved
     * <br/>The number of child viewers that should be removed
     * <br/>
     * <br/>Note: Not equal to the last removing count, because we remove placeholder child firstly,
     * <br/>so the last removing count is less than the input is positive.
     */
    private void reverseRemoveChildViewers(int countShouldBeRemoved) { // 缩减子窗口数时，首先移除末尾和前面的空窗口，再从末尾移除非固定窗口
        int oldChildCount = getChildCount();
        removeTrailingPlaceholderChildViewers(countShouldBeRemoved);
        // Subtracts what was actually removed, since fewer placeholders may exist than requested.
        // A count of zero or less makes every stage remove nothing.
        countShouldBeRemoved -= oldChildCount - getChildCount();
        oldChildCount = getChildCount();
        removeLeadingPlaceholderChildViewers(countShouldBeRemoved);
        countShouldBeRemoved -= oldChildCount - getChildCount();

        List<Integer> removedIndices = new ArrayList<>();
        // Non-fixed entries are taken from the end, skipping fixed ones, in descending order so
        // removal in list order keeps the remaining indices valid.
        for (int i = getChildCount() - 1; countShouldBeRemoved > 0 && i >= 0; --i) {
            ViewerEntry viewerEntry = (ViewerEntry) getChildAt(i);
            if (!viewerEntry.fixed) {
                removedIndices.add(i);
                --countShouldBeRemoved;
            }
        }

        for (Integer pos : removedIndices) {
            doRemoveViewer(pos);
        }
        removedIndices.clear();

        // Reached only when the non-fixed entries did not cover the count. They are gone by now,
        // so this pass lists fixed entries from the end.
        for (int i = getChildCount() - 1; countShouldBeRemoved > 0 && i >= 0; --i) {
            removedIndices.add(i);

            --countShouldBeRemoved;
        }
        for (Integer pos : removedIndices) {
            doRemoveViewer(pos);
        }
    }
}
