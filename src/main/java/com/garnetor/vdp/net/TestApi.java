package com.garnetor.vdp.net;

import com.garnetor.vdp.bean.SysVersion;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 固件升级服务器接口（base url: http://update.vendor.example:8080/api/）
 */
public interface TestApi {

    /**
     * 查询设备固件的最新版本：按型号、ODM和语言返回最新版本号及下载地址，没有可用版本时url为空
     */
    @GET("checkVersion")
    Call<SysVersion> checkVersion(@Query("uid") String uid,
                                  @Query("did") String did,
                                  @Query("ver") String version,
                                  @Query("model") String model,
                                  @Query("odm") String odm,
                                  @Query("lang") String language);
}
