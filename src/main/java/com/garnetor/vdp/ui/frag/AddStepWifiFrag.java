/*
 * Wizard page where the user enters the password of the Wi-Fi the phone is connected to. During
 * view setup, readCurWifi gets the connected SSID and finds that network's capabilities string in
 * the last scan results. The next button then packs the name, password, capabilities and
 * getAuthMode's code into an EdwinWifiInfo and hands it to the host activity through
 * OnStep2Events, which onAttach requires the host to implement.
 */
package com.garnetor.vdp.ui.frag;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.framework.widget.XEditText;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.EdwinWifiInfo;

import java.util.List;

/**
 * 第二步：显示手机当前连接的 Wi-Fi，输入其密码
 */
public class AddStepWifiFrag extends BaseDevAddFrag {

    /**
     * Elian 智能配置库的加密方式 (Auth 参数)
     */
    private static final byte AUTH_OPEN = 0;
    private static final byte AUTH_WPA = 3;
    private static final byte AUTH_WPA_PSK = 4;
    private static final byte AUTH_WPA2 = 6;
    private static final byte AUTH_WPA2_PSK = 7;
    private static final byte AUTH_WPA1_WPA2 = 8;
    private static final byte AUTH_WPA1_PSK_WPA2_PSK = 9;

    /**
     * Host activity, set in onAttach before any click can reach it.
     */
    private OnStep2Events mListener;

    @BindView(R.id.iv_dev_step)
    ImageView ivStep;
    @BindView(R.id.tv_wifi)
    TextView tvWifi;
    @BindView(R.id.et_pwd)
    XEditText etPwd;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.scroll)
    ScrollView scroll;
    @BindView(R.id.root_view)
    View rootView;
    @BindView(R.id.loading_progress)
    CircularProgressBar progressBar;

    /**
     * Null when the phone is not on Wi-Fi, in which case the next button refuses to continue.
     */
    private String mWifiName;
    /**
     * Starts empty so getAuthMode never sees null. It stays empty when the scan has no entry for
     * the SSID, which maps to AUTH_OPEN.
     */
    private String mCapabilities = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at once rather than leaving mListener null for the click handler.
        if (!(context instanceof OnStep2Events)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnStep2Events");
        }
        mListener = (OnStep2Events) context;
    }

    public interface OnStep2Events {

        void gotoNextForStep2(EdwinWifiInfo wifiInfo);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_step_2;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    protected void initViewsAndEvents() {
        readCurWifi();
        tvWifi.setText(mWifiName);

        btnNext.getBackground().setLevel(2);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastClick(getActivity(), v)) {
                    // 手机没有连上 Wi-Fi 时无法配置
                    if (StringUtils.isEmpty(mWifiName)) {
                        showToast(R.string.wifi_not_connected);
                        return;
                    }
                    // The password is sent as typed, and an empty one is accepted; only the
                    // network name is required.
                    String pwd = etPwd.getText().toString();
                    mListener.gotoNextForStep2(new EdwinWifiInfo(mWifiName, pwd, mCapabilities,
                            getAuthMode(mCapabilities)));
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * 读取当前连接的 Wi-Fi 名称，并从扫描结果中找到它的加密方式
     */
    private void readCurWifi() {
        mWifiName = getCurWifiName(getActivity());
        // Reset first so capabilities from an earlier read cannot stick to a different network.
        mCapabilities = "";
        if (StringUtils.isEmpty(mWifiName)) {
            return;
        }
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Uses whatever scan results the system already holds, since no scan is started here.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // The first entry with a matching SSID wins. Scan SSIDs carry no quotes, which is
                // why getCurWifiName strips them.
                if (mWifiName.equals(result.SSID)) {
                    mCapabilities = result.capabilities;
                    break;
                }
            }
        }
    }

    /**
     * 当前连接的 Wi-Fi 名称，未连接时返回 null
     */
    public static String getCurWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // UNKNOWN_SSID is what the system reports when no network is known, so it counts as not
        // connected.
        if (StringUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        // 系统返回的名称带引号，如 "MyWifi"
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 扫描结果的 capabilities (如 "[WPA2-PSK-CCMP][ESS]") 转为 Elian 的加密方式
     */
    private static byte getAuthMode(String capabilities) {
        // Uses plain substring tests, and the "WPA-PSK" test does not match inside "WPA2-PSK". PSK
        // forms are checked before EAP forms, and having both WPA and WPA2 tokens picks the mixed
        // code. For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives AUTH_WPA1_PSK_WPA2_PSK,
        // "[WPA2-EAP-CCMP][ESS]" gives AUTH_WPA2, and "[ESS]" or "" gives AUTH_OPEN.
        boolean wpaPsk = capabilities.contains("WPA-PSK");
        boolean wpa2Psk = capabilities.contains("WPA2-PSK");
        boolean wpaEap = capabilities.contains("WPA-EAP");
        boolean wpa2Eap = capabilities.contains("WPA2-EAP");
        if (wpaPsk && wpa2Psk) {
            return AUTH_WPA1_PSK_WPA2_PSK;
        } else if (wpa2Psk) {
            return AUTH_WPA2_PSK;
        } else if (wpaPsk) {
            return AUTH_WPA_PSK;
        } else if (wpaEap && wpa2Eap) {
            return AUTH_WPA1_WPA2;
        } else if (wpa2Eap) {
            return AUTH_WPA2;
        } else if (wpaEap) {
            return AUTH_WPA;
        }
        return AUTH_OPEN;
    }
}
