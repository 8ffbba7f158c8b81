/*
 * Shows an agreement dialog built from a parcelled AgreementConfigV2Wrapper: a title, an HTML
 * summary and prompt, a list of checkable options, an all-options toggle, and agree and decline
 * buttons. initView binds the views, builds the two buttons once, lays them out for the current
 * orientation and then inflates one row per option. onConfigurationChanged re-runs only the
 * orientation layout, so the same button views are moved between layouts rather than recreated.
 * Selection lives in each option's isSelected field, and checkOptionsStatus derives the toggle
 * icon, isAllOptionsSelected and the agree button background from those fields after every change.
 * Agreeing or declining reports a Boolean to the listener.
 */
package com.xd.intl.common.ui

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.callback.OnAgreementClickListener
import com.xd.intl.common.entities.AgreementConfigV2Wrapper
import com.xd.intl.common.entities.AgreementOptionConfig
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.D4MUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.ScrollingTextView
import com.xd.intl.common.widget.WebViewDialogFragment

class AgreementDialogFragmentV2 : BaseDialogFragment() {

    companion object {
        const val TAG = "AgreementNativeDialogFragment"
        private const val EXTRA_AGREEMENT_CONFIG = "extra_agreement_config"
        /**
         * The config travels in the arguments bundle, but the listener is kept only in a field, so
         * an instance rebuilt from its arguments has no listener and the ?. calls below then
         * report nothing.
         */
        fun newInstance(
            config: AgreementConfigV2Wrapper,
            listener: OnAgreementClickListener,
        ): AgreementDialogFragmentV2 {
            val fragment = AgreementDialogFragmentV2()
            val args = Bundle()
            args.putParcelable(EXTRA_AGREEMENT_CONFIG, config)
            fragment.arguments = args
            fragment.agreementClickListener = listener
            return fragment
        }
    }

    private var tvSummary: ScrollingTextView? = null
    private var tvAllOptionsController: TextView? = null
    private var llContentContainer: LinearLayout? = null
    private var llOptionsContainer: LinearLayout? = null
    private var llBottomButton: LinearLayout? = null
    private var flAgreementContainer: FrameLayout? = null

    /**
     * Read lazily on first use; the as? cast yields null when the extra is absent or of another
     * type, and every consumer then falls back: no title, no options, default button texts.
     */
    private val agreementWrapper: AgreementConfigV2Wrapper? by lazy {
        arguments.getParcelable<Parcelable>(EXTRA_AGREEMENT_CONFIG) as? AgreementConfigV2Wrapper
    }

    /**
     * Computed once in initView, before any click can happen; it decides whether the toggle and
     * the confirm path in onAgree ask resolveAgreementTipCheckedStatus for a toast.
     */
    private var shouldShowAllOptionsTip = false
    /**
     * True only while every option is selected; checkOptionsStatus rewrites it after each change
     * and the toggle click inverts it.
     */
    private var isAllOptionsSelected = false

    /**
     * A single spacer instance shared by both orientations; it can have only one parent, so
     * updateBottomButtonView must detach it with removeAllViews before adding it again.
     */
    private val vButtonSeparate: Space by lazy {
        Space(activity).apply {
            val gapSize = UIUtils.dp2px(16f)
            layoutParams = ViewGroup.LayoutParams(gapSize, gapSize)
        }
    }
    private var btnAgree: TextView? = null
    private var btnDisagree: TextView? = null
    /**
     * Pixel sizes converted from dp once on first use; landscape buttons get this fixed width,
     * while portrait buttons match the parent.
     */
    private val buttonLandscapeWidth: Int by lazy { UIUtils.dp2px(144f) }
    private val buttonHeight: Int by lazy { UIUtils.dp2px(42f) }
    private val optionsCheckBoxSize: Int by lazy { UIUtils.dp2px(24f) }

    private var agreementClickListener: OnAgreementClickListener? = null
    override fun getLayoutResId(): Int = R.layout.dialog_agreement_v2

    override fun initView(view: View) {
        shouldShowAllOptionsTip = shouldShowAllOptionsAgreementTip(agreementWrapper?.options)
        view.findViewById<TextView?>(R.id.tv_title)
            ?.also { titleView ->
                titleView.text = agreementWrapper?.title
                // Lets the title shrink from 16 down to 10 dip, in 1-dip steps, to fit its bounds.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    titleView,
                    10,
                    16,
                    1,
                    TypedValue.COMPLEX_UNIT_DIP
                )
            }
        // The summary is shown only when non-empty; LinkMovementMethod is needed so the
        // ClickableSpans built by generateHtmlSpannableText receive taps. The run branch covers
        // both a null and an empty summary.
        tvSummary = view.findViewById<ScrollingTextView?>(R.id.tv_summary)?.also { summaryView ->
            agreementWrapper?.summary?.takeIf { it.isNotEmpty() }
                ?.also {
                    summaryView.text = generateHtmlSpannableText(it)
                    summaryView.visibility = View.VISIBLE
                    summaryView.movementMethod = LinkMovementMethod.getInstance()
                } ?: run {
                summaryView.visibility = View.GONE
            }
        }

        view.findViewById<TextView?>(R.id.tv_prompt)
            ?.also { promptView ->
                agreementWrapper?.prompt?.takeIf { it.isNotEmpty() }
                    ?.also {
                        promptView.text = generateHtmlSpannableText(it)
                        promptView.visibility = View.VISIBLE
                        promptView.movementMethod = LinkMovementMethod.getInstance()
                    } ?: run {
                    promptView.visibility = View.GONE
                }
            }

        // Tapping this view shows a short toast only when D4MUtils.getConfigUploadEnable() returns
        // true and the activity is present; otherwise nothing happens.
        view.findViewById<View?>(R.id.v_d_m)?.setOnClickListener {
            if (D4MUtils.getConfigUploadEnable()) {
                activity?.let {
                    ToastUtils.showShort(it, "已开启参数上报")
                }
            }
        }

        // The toggle is shown only for a non-empty allOptionsText; checkOptionsStatus still sets
        // its icon while it is gone.
        tvAllOptionsController = view.findViewById<TextView?>(R.id.tv_all_options_controller)?.also { controllerView ->
            agreementWrapper?.allOptionsText?.takeIf { it.isNotEmpty() }?.also { allOptionsText ->
                controllerView.text = allOptionsText
                controllerView.visibility = View.VISIBLE
                controllerView.setOnClickListener {
                    // The click inverts the aggregate state. With two of three options selected,
                    // isAllOptionsSelected is false, so the click selects all three; with all
                    // three selected, it clears all of them.
                    val isSelected = !isAllOptionsSelected
                    // resolveAgreementTipCheckedStatus runs before the options are rewritten, so
                    // it sees the previous selection; a non-null result becomes the checked flag
                    // for the toast shown after the UI update.
                    val tipChecked = if (shouldShowAllOptionsTip) {
                        agreementWrapper?.options.resolveAgreementTipCheckedStatus(isSelected)
                    } else {
                        null
                    }
                    isAllOptionsSelected = isSelected
                    agreementWrapper?.options?.forEach {
                        it.isSelected = isSelected
                    }
                    // Rows were added in the same order as the options, so each child's cb_options
                    // checkbox is set to match without looking up its option.
                    llOptionsContainer?.also { container ->
                        repeat(container.childCount) {
                            container.getChildAt(it).findViewById<CheckBox>(R.id.cb_options).isChecked =
                                isSelected
                        }
                    }
                    // Recomputes the toggle icon and agree button background from the options just
                    // rewritten.
                    checkOptionsStatus()
                    if (tipChecked != null) {
                        showAgreementTip(tipChecked)
                    }
                }
            } ?: run {
                controllerView.visibility = View.GONE
            }
        }

        // 协议条目及下方按钮栏
        flAgreementContainer = view.findViewById(R.id.fl_agreement_container)
        llContentContainer = view.findViewById(R.id.ll_content_container)
        llOptionsContainer = view.findViewById(R.id.ll_options_container)
        llBottomButton = view.findViewById(R.id.ll_bottom_button)
        // Both buttons are created in code once and reused across orientation changes; a null text
        // from the wrapper falls back to a localized resource string.
        btnAgree = generateButtonView().also {
            it.text = agreementWrapper?.agree ?: Res.getStringValue(activity, "xdg_common_accept")
            it.setOnClickListener {
                onAgree()
            }
        }
        btnDisagree = generateButtonView().also {
            it.text = agreementWrapper?.disagree ?: Res.getStringValue(activity, "xdg_common_decline")
            it.setTextColor(ResourcesCompat.getColor(it.resources, R.color.color_222222, null))
            it.setBackgroundResource(R.drawable.xdg_agreement_shape_stroke_a6_black_20dp)
            it.setOnClickListener {
                // Decline takes the same path as the back key, so it asks for confirmation instead
                // of reporting straight away.
                onDialogBackPressed()
            }
        }

        // The buttons must exist before this call, because it adds them to the bottom bar;
        // convertOptionsView then sets the agree button's background.
        updateViewOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        convertOptionsView()
    }

    private fun convertOptionsView() {
        // The options container is made visible only for a non-empty list. checkOptionsStatus runs
        // either way, so with null or empty options the agree button still gets its enabled
        // background.
        agreementWrapper?.options?.takeIf { it.isNotEmpty() }?.also {
            llOptionsContainer?.visibility = View.VISIBLE
            it.forEach { option ->
                llOptionsContainer?.addView(generateOptionsItemView(option))
            }
        }
        checkOptionsStatus()
    }

    private fun generateOptionsItemView(optionConfig: AgreementOptionConfig): View {
        // Inflating with the container as parent but attachToRoot false gives the row the
        // container's layout params while the caller adds it.
        return LayoutInflater.from(activity).inflate(R.layout.item_agreement_option, llOptionsContainer, false).also { root ->
            val optionsCheckBox = root.findViewById<CheckBox>(R.id.cb_options)
            optionsCheckBox.isChecked = optionConfig.isSelected
            root.findViewById<TextView?>(R.id.tv_options_title)?.also {
                it.text = generateHtmlSpannableText(optionConfig.title ?: "")
                it.movementMethod = LinkMovementMethod.getInstance()
            }
            // The checkbox starts from the option's state; the whole row toggles that state, and
            // the checkbox is set from it.
            // The tip is toasted only for options with needTip, using the new state.
            root.setOnClickListener {
                val isSelected = !optionConfig.isSelected
                optionConfig.isSelected = isSelected
                optionsCheckBox.isChecked = isSelected
                checkOptionsStatus()
                if (optionConfig.needTip) {
                    showAgreementTip(isSelected)
                }
            }
        }
    }

    /**
     * Picks one of three icons for the toggle. For example, options [selected, unselected] give
     * the mid-state icon and isAllOptionsSelected false. A null or empty list skips this block.
     */
    private fun checkOptionsStatus() {
        agreementWrapper?.options?.takeIf { it.isNotEmpty() }?.also { options ->
            val isAllSelected = options.all { it.isSelected }
            val isNoneSelected = options.none { it.isSelected }
            val resId: Int
            if (isAllSelected) {
                isAllOptionsSelected = true
                resId = R.drawable.icon_agreement_checkbox_rectangle_checked
            } else if (isNoneSelected) {
                isAllOptionsSelected = false
                resId = R.drawable.icon_agreement_checkbox_rectangle_uncheck
            } else {
                isAllOptionsSelected = false
                resId = R.drawable.icon_agreement_checkbox_rectangle_check_mid_status
            }
            val drawable = ResourcesCompat.getDrawable(resources, resId, null)?.also {
                // setCompoundDrawablesRelative uses the drawable's existing bounds, so they are
                // set here to a 24dp square.
                it.setBounds(0, 0, optionsCheckBoxSize, optionsCheckBoxSize)
            }
            tvAllOptionsController?.setCompoundDrawablesRelative(drawable, null, null, null)
        }
        // Only required options count. Required A selected and optional B unselected gives the
        // enabled background; with no options, the elvis and the empty all() both give true. Only
        // the look changes, since onAgree itself handles unchecked required items.
        val isAgreeButtonEnable = agreementWrapper?.options?.filter { it.required }?.all { it.isSelected } ?: true
        btnAgree?.setBackgroundResource(
            if (isAgreeButtonEnable) R.drawable.xdg_agreement_positive_enable_button_bg
            else R.drawable.xdg_agreement_positive_disable_button_bg
        )
    }

    /**
     * Chooses the wrapper's check or uncheck tip by the new state; a null or empty tip shows no
     * toast.
     */
    private fun showAgreementTip(isChecked: Boolean) {
        (if (isChecked) agreementWrapper?.formattedCheckTip() else agreementWrapper?.formattedUncheckTip())?.takeIf { it.isNotEmpty() }?.also { tip ->
            ToastUtils.showShort(activity, tip)
        }
    }

    /**
     * Each helper touches a separate view and tolerates views that were not found.
     */
    private fun updateViewOrientation(isLandscape: Boolean) {
        updateAgreementContainer(isLandscape)
        updateContentContainer(isLandscape)
        updateSummaryView(isLandscape)
        updateBottomButtonView(isLandscape)
    }

    private fun updateAgreementContainer(isLandscape: Boolean) {
        flAgreementContainer?.also { container ->
            val layoutParams = container.layoutParams
            if (isLandscape) {
                // 横屏
                container.minimumHeight = 0
                // Landscape uses a fixed 380dp width and no minimum height. Portrait uses 335dp
                // capped at the screen width minus 12dp, so on a 340dp-wide screen the width
                // becomes 328dp, with a 388dp minimum height.
                layoutParams?.width = UIUtils.dp2px(380f)
            } else {
                // 竖屏
                container.minimumHeight = UIUtils.dp2px(388f)
                layoutParams?.width =
                    UIUtils.dp2px(335f).coerceAtMost(UIUtils.getScreenWidth() - UIUtils.dp2px(12f))
            }
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            container.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
            // The params are assigned back because setting layoutParams requests a new layout,
            // while editing the object alone does not.
            container.layoutParams = layoutParams
        }
    }

    private fun updateContentContainer(isLandscape: Boolean) {
        llContentContainer?.let { container ->
            val paddingBottom = if (isLandscape) UIUtils.dp2px(70f) else UIUtils.dp2px(122f)
            container.setPadding(0, 0, 0, paddingBottom)
        }
    }

    private fun updateSummaryView(isLandscape: Boolean) {
        tvSummary?.also { textView ->
            textView.minHeight = if (isLandscape) UIUtils.dp2px(100f) else UIUtils.dp2px(130f)
        }
    }

    private fun updateBottomButtonView(isLandscape: Boolean) {
        llBottomButton?.also { bottomLayout ->
            if (bottomLayout.childCount > 0) {
                // The buttons and spacer are still attached from the previous layout; addView
                // throws for a child that already has a parent, so they are detached first.
                bottomLayout.removeAllViews()
            }
            // Landscape puts decline on the left and agree on the right, each 144dp wide; portrait
            // stacks agree above decline at full width.
            if (isLandscape) {
                val layoutParams = LinearLayout.LayoutParams(buttonLandscapeWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                bottomLayout.orientation = LinearLayout.HORIZONTAL
                bottomLayout.addView(btnDisagree, layoutParams)
                bottomLayout.addView(vButtonSeparate)
                bottomLayout.addView(btnAgree, layoutParams)
            } else {
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                bottomLayout.orientation = LinearLayout.VERTICAL
                bottomLayout.addView(btnAgree, layoutParams)
                bottomLayout.addView(vButtonSeparate)
                bottomLayout.addView(btnDisagree, layoutParams)
            }
        }
    }

    private fun generateButtonView(): TextView {
        // A plain TextView styled as a button. It keeps to one ellipsized line and autosizes
        // between 10 and 14 dip. The agree background is set later by checkOptionsStatus, while
        // the decline background is set by its caller.
        return TextView(activity).apply {
            isAllCaps = false
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            minHeight = buttonHeight
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                10,
                14,
                1,
                TypedValue.COMPLEX_UNIT_DIP
            )
        }
    }

    /**
     * 生成 Html 可点击文本
     */
    private fun generateHtmlSpannableText(text: String): CharSequence {
        // The cast relies on fromHtml returning a mutable Spanned. Each URLSpan is replaced by a
        // ClickableSpan over the same range with the same flags, so a tap opens the link in a
        // WebViewDialogFragment instead of URLSpan's default handling.
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).also { spannableString ->
            (spannableString as Spannable).apply {
                val urlSpans = getSpans(0, length, URLSpan::class.java)
                for (urlSpan in urlSpans) {
                    val start = getSpanStart(urlSpan);
                    val end = getSpanEnd(urlSpan);
                    val flags = getSpanFlags(urlSpan);
                    removeSpan(urlSpan)
                    setSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            // Links are drawn in the xdg_color_15c5ce colour without an underline.
                            ds.color = ResourcesCompat.getColor(resources, R.color.xdg_color_15c5ce, null)
                            ds.isUnderlineText = false
                        }

                        override fun onClick(widget: View) {
                            val webViewDialogFragment = WebViewDialogFragment.newInstance("", urlSpan.url)
                            if (!webViewDialogFragment.isAdded) {
                                webViewDialogFragment.show(activity.fragmentManager, WebViewDialogFragment.TAG)
                            }
                        }
                    }, start, end, flags)
                }
            }
        }
    }

    private fun onAgree() {
        // Only the first unselected required option matters. If one exists, a confirmation dialog
        // is shown; otherwise the result is reported at once.
        val unCheckedItem = agreementWrapper?.options?.filter { it.required }?.firstOrNull { !it.isSelected }
        if (unCheckedItem != null) {
            val alert = UncheckAgreementTipsDialogFragment.newInstance { isConfirmCheck ->
                if (isConfirmCheck) {
                    val tipChecked = if (shouldShowAllOptionsTip) {
                        agreementWrapper?.options.resolveAgreementTipCheckedStatus(true)
                    } else {
                        null
                    }
                    agreementWrapper?.options?.forEach {
                        it.isSelected = true
                    }
                    if (tipChecked != null) {
                        showAgreementTip(tipChecked)
                    }
                    agreementClickListener?.onResult(true)
                    dismissAllowingStateLoss()
                }
            }
            alert.show(activity.fragmentManager, "UncheckAgreementTipsDialogFragment")
        } else {
            agreementClickListener?.onResult(true)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Rotation is handled in place: only the orientation-dependent sizes and the button
     * arrangement are redone, and the option rows are kept.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateViewOrientation(isLandscape)
    }

    override fun onDialogBackPressed() {
        // The decline confirmation is shown only while the activity is alive.
        val aty: Activity? = activity.takeIf { ActivityUtils.isActivityAlive(it) }
        if (aty != null) {
            val alert = AgreementDisagreeTipsDialogFragment.newInstance(object :
                AgreementDisagreeTipsDialogFragment.IButtonClickListener {
                // Reports false to the listener; this dialog is not dismissed here. onCheck does
                // nothing, so the agreement dialog stays as it was.
                override fun onDisagree() {
                    agreementClickListener?.onResult(false)
                }

                override fun onCheck() {
                }
            })
            if (!alert.isAdded) {
                alert.show(aty.fragmentManager, "AgreementDisagreeTipsDialogFragment")
            }
        }
    }
}

/**
 * The all-options tip is shown when any option needs one; when toggling, the new checked state
 * comes back only if some tip-requiring option would change, else null.
 */
fun shouldShowAllOptionsAgreementTip(options: List<AgreementOptionConfig>?): Boolean {
    return options.orEmpty().any { it.needTip }
}

fun List<AgreementOptionConfig>?.resolveAgreementTipCheckedStatus(targetSelected: Boolean): Boolean? {
    val changed = orEmpty().any { it.needTip && it.isSelected != targetSelected }
    return if (changed) targetSelected else null
}
