/*
 * Runs the outbound scan screen: it wires the scan and manual-input buttons, then requests the
 * outbound rule. When the rule loads, it is cached in Constant.rule and its images are shown as
 * HTML in the WebView. A member lookup starts only after a scan returns a 19-character result,
 * which is sent as "id" through loadData. initView must run first because onClick relies on the
 * dialog it creates.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.king.zxing.CameraScan
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.OutBoundRuleEntity
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.syrazo.nestle.widget.dialog.ScanVerifyPhoneDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

class ScanOutBoundFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created in initRequest but only requested from onActivityResult with the scanned code;
     * MemberInfoListener handles its result.
     */
    private lateinit var loadData: LoadData<OutboundUserEntity>
    private lateinit var ruleData: LoadData<OutBoundRuleEntity>

    /**
     * Assigned in initView, so a tap on tv_input before initView has run would hit an
     * uninitialized lateinit.
     */
    private lateinit var dialog: ScanVerifyPhoneDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_outbound, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so the WebViewClient is already attached before initData can load
        // HTML into the WebView.
        initView()
        initRequest()
    }

    private fun initRequest() {
        ruleData = LoadData(Api.OutBoundRule, this)
        ruleData._setOnLoadingListener(object : SimpleRequestListener<OutBoundRuleEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OutBoundRuleEntity>) {
                // The loaded rule is cached in the shared Constant.rule, and the error path sets
                // it to null so a failed load leaves no earlier rule there.
                Constant.rule = result.data
                initData(result.data)
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<OutBoundRuleEntity>?, isAbnormal: Boolean, error: String) {
                super.onLoadError(api, request, result, isAbnormal, error)
                Constant.rule = null
            }
        })
        // Only the rule is requested at start; loadData below is configured here but not requested
        // until a scan succeeds.
        ruleData._refreshData()
        loadData = LoadData(Api.MemberInfo, this)
        loadData._setOnLoadingListener(MemberInfoListener(this))
    }

    private fun initData(data: OutBoundRuleEntity) {
        // The rule section stays hidden unless this success path runs.
        requireView().findViewById<LinearLayout>(R.id.layout_rule).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_rule).setOnClickListener {
            // The rule id is captured from this loaded entity and passed as "EXTRA-ID".
            Intents.internalStartActivity(this, ScanOutboundRuleActivity::class.java, arrayOf("EXTRA-ID" to data.id))
        }
        val sb = StringBuilder()
        // The viewport meta tag locks the scale to 1.0, and the CSS makes each image fill the
        // width with its height scaled to match.
        sb.append("<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>" +
                "<style>img { height: auto; width: auto; width:100%;}</style>" +
                "</head>" +
                "<body  style=\"margin:0;padding:0\">")
        // A null list adds no images, and null or empty entries are skipped; for example,
        // ["a.png", "", null] produces a single img tag.
        data.rewardRuleImage?.forEach {
            if (!it.isNullOrEmpty()) {
                sb.append("<img src=\"$it\">")
            }
        }
        sb.append("</body></html>")

        // The page is loaded from the built string rather than from a URL.
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null)
    }

    private fun initView() {

        requireView().findViewById<_TextView>(R.id.tv_scan).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_input).setOnClickListener(this)

        dialog = ScanVerifyPhoneDialog(requireActivity())
        // Clipping is enabled now, but the outline provider is only set once a page finishes
        // loading.
        requireView().findViewById<WebView>(R.id.webView).clipToOutline = true
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // A new PageFinishedOutlineProvider is set after every finished page load.
                requireView().findViewById<WebView>(R.id.webView).outlineProvider = PageFinishedOutlineProvider(this@ScanOutBoundFragment)
            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            // Request code 55 must match the check in onActivityResult.
            R.id.tv_scan -> Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, 55, emptyArray())
            R.id.tv_input -> dialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            // The parsed result may be null; because null?.length is not 19, a null result also
            // shows the toast.
            val result = CameraScan.parseScanResult(data)
            // A member code is exactly 19 characters long
            if (result?.length != 19) {
                showToast("请扫正确的会员码")
                return
            }
            // The scanned 19-character string is sent as the "id" parameter.
            loadData._refreshData("id" to result)
        }
    }

}
