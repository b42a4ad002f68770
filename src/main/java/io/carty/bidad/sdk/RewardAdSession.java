package io.carty.bidad.sdk;

import android.text.TextUtils;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interfaces.ICTReward;

/**
 * 激励视频广告数据加载器。
 * <p>
 * 实现了父类 {@link BaseAdLoader} 的 {@link #startLoad()} 和 {@link #getAdType()} 方法。
 * 继承自 {@link BaseAdLoader}，负责 RewardedVideoAd 的加载流程。
 */
public final class RewardAdSession extends BaseAdLoader {

    /**
     * 构造函数：初始化激励视频广告数据加载器
     *
     * @param request 广告请求参数
     */
    public RewardAdSession(CTAdRequest request) {
        super(request);
    }

    @Override
    public void startLoad() {
        // A missing report or an empty video path fails with 20007 before any ad object is
        // created.
        if (reportInfo == null || TextUtils.isEmpty(reportInfo.getVideoPath())) {
            reportFailure(new CTAdError(20007, "vast video is null or download failed"));
            return;
        }
        adSession = new RewardAd(this, requestId, request);
        adSession.attachRequestInfo();
        // RewardAd sets detachedInstance to itself in its constructor, so this cast holds.
        onAdLoaded((ICTReward) ((RewardAd) adSession).detachedInstance);
    }

    @Override
    public String getAdType() {
        return "ctReward";
    }
}
