/*
 * Fetches remote config over HTTP when ConfigSyncStore reports that a sync is due, and hands the
 * response to RemoteManager for storage. doWork runs syncIfDue on the calling thread, since
 * Retrofit's execute is synchronous. The request carries the last stored version and the resource
 * list built below. It is sent only when RemoteManager has a provider, whose key selects the HTTP
 * client.
 */
package remoteconfig.sync;

import android.content.Context;

import com.ralrilin.lazy.HttpClientFactory;

import io.esper.remoteconfig.network.ConfigModel;
import io.esper.remoteconfig.network.ConfigTaskApi;
import io.esper.remoteconfig.network.ResourceItemAPI;

import remoteconfig.RemoteManager;
import app.config.remote.ConfigSyncStore;
import app.config.remote.RemoteConfigConstants;
import app.logging2.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class SyncAndSaveConfig {

    Context context;

    public SyncAndSaveConfig(Context context) {
        this.context = context;
    }

    private void syncIfDue(final long intervalThreshold) {
        // When isSyncDue returns false, nothing is fetched or written.
        if (ConfigSyncStore.isSyncDue(this.context, intervalThreshold)) {
            Logger.debug("RemoteConfig: SyncAndSaveConfig"," sync Executed " + new Date().toString());
            Response<ConfigModel> response;
            try {
                if (RemoteManager.getProvider() != null) {
                    response = HttpClientFactory.getClient(RemoteManager.getProvider().getKey()).create(ConfigTaskApi.class).getConfig(ConfigSyncStore.getLastSyncVersion(this.context), buildResourceItems()).execute();
                    // A successful response with a body goes through DataAdapter.update, which
                    // stores rows, version and sync time.
                    if (response.isSuccessful() && response.body() != null) {
                        Logger.debug("RemoteConfig: SyncAndSaveConfig", "sync: Executed response isSuccessful" + response.raw().request().url());
                        ConfigModel configResponseModel = response.body();
                        RemoteManager.getInstance(this.context).update(configResponseModel);
                    }  else if(response.code() == 429 || response.code() == 430) {
                        RemoteManager.getInstance(this.context).update(new ConfigModel());
                    }
                } else{
                    Logger.debug("RemoteConfig: SyncAndSaveConfig","sync: getRemoteConfigApiProvider is null");
                }
            }catch (IOException | IllegalArgumentException e) {
                Logger.errorWithThrowable("RemoteConfig: SyncAndSaveConfig", "sync failed ", e);
            }
        }else{
            Logger.debug("RemoteConfig: SyncAndSaveConfig", "Threshold not reached intervalThreshold: "+intervalThreshold);
        }
    }
    public void doWork(final long intervalThreshold){
        Logger.debug("RemoteConfig: SyncAndSaveConfig","doWork: sync doWork called ");
        syncIfDue(intervalThreshold);
    }


    /**
     * Builds one ResourceItemAPI per PriorityLevel constant, with that constant's name as
     * resource_type. The global, tenant and device cases also get a value and a priority read from
     * remote config, with the MAX, MEDIUM and MIN constants as defaults. The tenant and device
     * cases call getProvider, so the provider must already be set, which syncIfDue checks before
     * building.
     */
    public List<ResourceItemAPI> buildResourceItems() {
        List<ResourceItemAPI> result = new ArrayList<>();
            RemoteConfigConstants.PriorityLevel[] levels = RemoteConfigConstants.PriorityLevel.values();
            for (RemoteConfigConstants.PriorityLevel level : levels) {
                ResourceItemAPI item = new ResourceItemAPI();
                item.resource_type = level.name();
                switch (level) {
                    case global:
                        item.resource_value = RemoteConfigConstants.DPC_KEY;
                        item.priority = RemoteManager.getInstance(context).getInt(RemoteConfigConstants.GLOBAL_PRIORITY_KEY, RemoteConfigConstants.MAX_PRIORITY);
                        break;
                    case tenant:
                        item.resource_value = RemoteManager.getProvider().getValue();
                        item.priority = RemoteManager.getInstance(context).getInt(RemoteConfigConstants.TENANT_PRIORITY_KEY, RemoteConfigConstants.MEDIUM_PRIORITY);
                        break;
                    case device:
                        item.resource_value = RemoteManager.getProvider().getSource();
                        item.priority = RemoteManager.getInstance(context).getInt(RemoteConfigConstants.DEVICE_PRIORITY_KEY, RemoteConfigConstants.MIN_PRIORITY);
                        break;
                }
                result.add(item);
            }
        return result;
    }

}
