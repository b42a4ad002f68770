/*
 * Holds the ad settings for one placement as Gson parses them from a JSON answer, keyed by the
 * SerializedName names. Nothing sets the fields after parsing: most are read back one by one
 * through final getters that return the raw numbers and strings. The fill-cap fields have no
 * getters of their own and are reached only through the two methods that copy the cap values into
 * a new FrequencyConf. Serializable lets a parsed object be stored or passed on whole.
 */
package io.carty.bidad.sdk.internal.network.api.bean;

import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.FrequencyConf;

import java.io.Serializable;

public class CTAdConfInfo implements Serializable {

    /**
     * Compared with the requested ad type when the answer is parsed.
     */
    @SerializedName("ad_type")
    private int ad_type;

    @SerializedName("is_refresh")
    private int is_refresh;

    @SerializedName("refresh_interval")
    private int refresh_interval;

    @SerializedName("dsp_ad_type")
    private int dsp_ad_type;

    @SerializedName("w")
    private int w;

    @SerializedName("h")
    private int h;

    @SerializedName("rendering_type")
    private int rendering_type;

    @SerializedName("atc")
    private int atc;

    /**
     * The class has an implicit no-argument constructor, which Gson uses, so this initializer runs
     * before parsing. An answer without glc therefore leaves 1 here, not 0.
     */
    @SerializedName("glc")
    private int glc = 1;

    @SerializedName("skp")
    private int skp;

    @SerializedName("sdu")
    private int sdu;

    @SerializedName("rewarded_name")
    private String rewarded_name;

    @SerializedName("rewarded_value")
    private int rewarded_value;

    @SerializedName("rewarded_callback_enable")
    private int rewarded_callback_enable;

    @SerializedName("atr_rate")
    private int atr_rate;

    @SerializedName("ef_check")
    private int ef_check;

    @SerializedName("ef_ratio")
    private int ef_ratio;

    @SerializedName("ef_time")
    private int ef_time;

    @SerializedName("cka_scl")
    private int cka_scl;

    @SerializedName("cka_pb")
    private int cka_pb;

    @SerializedName("sget")
    private int sget;

    @SerializedName("getn")
    private String getn;

    @SerializedName("ec_dly")
    private int ec_dly;

    /**
     * For the same reason, an answer without skp_dly reads back as -2. That keeps it apart from an
     * explicit 0 sent by the server.
     */
    @SerializedName("skp_dly")
    private int skp_dly = -2;

    /**
     * Server-to-server answers must name the placement they were made for.
     */
    @SerializedName("placement_uid")
    private String placement_uid;

    @SerializedName("sld_clk")
    private int sld_clk;

    @SerializedName("vid_mute")
    private int vid_mute;

    @SerializedName("clk_res_mode")
    private int clk_res_mode;

    @SerializedName("brw_mode")
    private int brw_mode;

    @SerializedName("cka_dly")
    private int cka_dly;

    /**
     * Impression cap: active when imp_fcap_st is 1, at most imp_fcap_cnt impressions per
     * imp_fcap_dly seconds.
     */
    @SerializedName("imp_fcap_st")
    private int imp_fcap_st;

    @SerializedName("imp_fcap_cnt")
    private int imp_fcap_cnt;

    @SerializedName("imp_fcap_dly")
    private int imp_fcap_dly;

    /**
     * Fill caps, app-wide and per placement, in the same form as the impression cap.
     */
    @SerializedName("app_fill_st")
    private int app_fill_st;

    @SerializedName("app_fill_cnt")
    private int app_fill_cnt;

    @SerializedName("app_fill_dly")
    private int app_fill_dly;

    @SerializedName("pl_fill_st")
    private int pl_fill_st;

    @SerializedName("pl_fill_cnt")
    private int pl_fill_cnt;

    @SerializedName("pl_fill_dly")
    private int pl_fill_dly;

    /**
     * The value is returned as sent. A missing key parses as 0, so callers compare against the
     * server's numbers directly.
     */
    public final int getAd_type() {
        return ad_type;
    }

    public final String getPlacement_uid() {
        return placement_uid;
    }

    public final int getSld_clk() {
        return sld_clk;
    }

    public final int getVid_mute() {
        return vid_mute;
    }

    public final int getClk_res_mode() {
        return clk_res_mode;
    }

    public final int getBrw_mode() {
        return brw_mode;
    }

    public final int getCka_dly() {
        return cka_dly;
    }

    public final int getImp_fcap_st() {
        return imp_fcap_st;
    }

    public final int getImp_fcap_cnt() {
        return imp_fcap_cnt;
    }

    public final int getImp_fcap_dly() {
        return imp_fcap_dly;
    }

    /**
     * Each call builds a new FrequencyConf, so a caller can change it without touching this
     * object. For example, app_fill_st 1, app_fill_cnt 3 and app_fill_dly 60 give appLimitType 1,
     * appLimitCount 3 and appLimitTime 60. An answer with no fill keys yields zeros throughout.
     */
    public final FrequencyConf getAdFillFrequencyConf() {
        FrequencyConf conf = new FrequencyConf();
        conf.appLimitType = app_fill_st;
        conf.appLimitCount = app_fill_cnt;
        conf.appLimitTime = app_fill_dly;
        conf.placementLimitType = pl_fill_st;
        conf.placementLimitCount = pl_fill_cnt;
        conf.placementLimitTime = pl_fill_dly;
        return conf;
    }

    /**
     * Only the placement limits are filled from the impression cap. The app limits keep whatever
     * FrequencyConf starts with, because no app-wide impression fields exist here.
     */
    public final FrequencyConf getAdImpFrequencyConf() {
        FrequencyConf conf = new FrequencyConf();
        conf.placementLimitType = imp_fcap_st;
        conf.placementLimitCount = imp_fcap_cnt;
        conf.placementLimitTime = imp_fcap_dly;
        return conf;
    }

    /**
     * Flags such as this are returned as raw ints and are never turned into booleans here. Callers
     * test the number themselves, and an absent key gives 0.
     */
    public final int getIsRefresh() {
        return is_refresh;
    }

    public final int getRefreshInterval() {
        return refresh_interval;
    }
    public final int getDspAdType() {
        return dsp_ad_type;
    }

    public final int getW() {
        return w;
    }

    public final int getH() {
        return h;
    }

    public final int getRendering_type() {
        return rendering_type;
    }

    public final int getAtc() {
        return atc;
    }

    /**
     * Returns 1 when the answer has no glc key, because of the field initializer.
     */
    public final int getGlc() {
        return glc;
    }

    public final int getSkp() {
        return skp;
    }

    public final int getSdu() {
        return sdu;
    }

    /**
     * This is a String field, so it is null when the answer omits the key, unlike the int fields,
     * which fall back to 0.
     */
    public final String getRewardedName() {
        return rewarded_name;
    }

    public final int getRewardedValue() {
        return rewarded_value;
    }
    public final int getRewardedCallbackEnable() {
        return rewarded_callback_enable;
    }

    public final int getAtrRate() {
        return atr_rate;
    }

    public final int getEfCheck() {
        return ef_check;
    }

    public final int getEfRatio() {
        return ef_ratio;
    }

    public final int getEfTime() {
        return ef_time;
    }

    public final int getCkaScl() {
        return cka_scl;
    }

    public final int getCkaPb() {
        return cka_pb;
    }
    public final int getSget() {
        return sget;
    }

    public final String getGetn() {
        return getn;
    }

    public final int getEcDly() {
        return ec_dly;
    }

    /**
     * Returns -2 when the answer has no skp_dly key.
     */
    public final int getSkpDly() {
        return skp_dly;
    }
}
