package com.ralrilin.command.executor;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.api.CommandApi;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.control.DpcInterface;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.elrarex.models.WallpaperInfo;
import com.ralrilin.elrarex.models.device_template.blueprint.Brand;
import com.ralrilin.elrarex.models.device_template.blueprint.Wallpaper;

import h.a.d.f_2;

import app.analytics.core.FailureEvents;
import app.core.util.log.Logger;
import app.sync.LoggerKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import r.b;
import r.r_2;

/**
 * Executor that looks up a wallpaper's image URL by id and applies it as a Brand holding that
 * single wallpaper.
 */
public class SetWallpaper extends AbstractExecuter {

  private static final String TAG = "SetWallpaper";

  public SetWallpaper(Context context) {
    super(context);
  }

  @Override
  protected String getName() {
    return SetWallpaper.class.getSimpleName();
  }

  @Override
  public void execute(Command command, Callback callback) {
    Logger.debug(TAG, "executeImpl: Executing");
    DpcInterface commands = CommandUtils.getDpcInterface();
    // Both the command and the DPC interface are needed for the lookup and for applyBrand below.
    if (command == null || commands == null) {
      LoggerKt.logFailure(buildMessage("executeImpl: command / commandsDPCInterface is null", command), FailureEvents.commandFailure(getName(), "COMMAND", "SetWallpaper"));
      callback.onFailure("Unable to set wallpaper");
      return;
    }

    Map<String, String> params = command.getParams();
    String wallpaperJson = params.get("wallpaper");
    Logger.debug(TAG,"executeImpl: command: " + wallpaperJson);

    Wallpaper wallpaper = new f_2().i(wallpaperJson, Wallpaper.class);
    Logger.debug(TAG,"executeImpl: wallpaperResponse: " + wallpaper);

    String wallpaperId = wallpaper.getWallpaper();
    // An empty or missing id fails before any request is built.
    if (TextUtils.isEmpty(wallpaperId)) {
      LoggerKt.logFailure(buildMessage("executeImpl: wallpaper id is null", command), FailureEvents.commandFailure(getName(), "COMMAND", "SetWallpaper"));
      Logger.debug(TAG,"executeImpl: wallpaper id is null");
      callback.onFailure("Unable to set wallpaper");
      return;
    }

    String baseUrl = commands.getBaseUrl();
    String token = commands.getAuthToken();
    // The lookup uses the base URL and auth token from the DPC interface, with the id taken from
    // the wallpaper JSON.
    b<WallpaperInfo> wallpaperCall = HttpClientFactory.getClient(baseUrl).b(CommandApi.class).getWallpaperInfo(token, wallpaperId);

    try {
       r_2<WallpaperInfo> responseResult = wallpaperCall.b();
       if(responseResult.a() != null) {
           Logger.debug(TAG,"executeImpl: response: " + responseResult.a());
           String wallpaperUrl = responseResult.a().getImage_file();
           // An empty image URL fails the command instead of applying a Brand with no image.
           if (TextUtils.isEmpty(wallpaperUrl)) {
             LoggerKt.logFailure(buildMessage("executeImpl: Unable to set wallpaper response: " + responseResult.a(), command), FailureEvents.commandFailure(getName(), "COMMAND", "SetWallpaper"));
             callback.onFailure("Unable to set wallpaper");
             return;
           }
           // The fetched URL is stored on the parsed Wallpaper so the Brand carries it. From here
           // on, applyBrand receives the callback and reports the outcome.
           wallpaper.setUrl(wallpaperUrl);

           List<Wallpaper> wallpaperList = new ArrayList<>();
           wallpaperList.add(wallpaper);
           Brand brand = new Brand(wallpaperList);
           commands.applyBrand(brand, callback);
        }

     } catch (IOException e) {
       // IOException from the request fails with the same generic message as the other failure
       // paths.
       LoggerKt.logFailureThrowable(buildMessage("executeImpl: Error fetching Wallpaper URL", command), e,FailureEvents.commandFailure(getName(), "COMMAND", "SetWallpaper"));
       callback.onFailure("Unable to set wallpaper");
     }
  }
}
