package io.esper.remoteconfig.network;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Remote config endpoint of the management server: posts the resources to fetch, by priority,
 * with the last stored config version.
 */
public interface ConfigTaskApi {
    @POST("api/v0/remote-config/")
    Call<ConfigModel> getConfig(@Query("version") long version, @Body List<ResourceItemAPI> resources);
}
