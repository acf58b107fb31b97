/*
 * Sets the device wallpaper from a command whose "wallpaper" parameter holds a JSON Wallpaper
 * object. executeImpl parses that JSON with Gson and takes its wallpaper id. It fetches the
 * matching WallpaperInfo with a synchronous Retrofit call on a CommandApi client built on the DPC
 * interface's base URL. It copies the returned image file URL onto the parsed Wallpaper and passes
 * a one-item Brand, together with the callback, to the DPC interface's setWallpaper. Because
 * execute() blocks the calling thread until the HTTP call ends, executeImpl must not run on the
 * main thread. Every earlier exit logs a failure event and calls callback.onFailure("Unable to set
 * wallpaper").
 */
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

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SetWallpaper extends AbstractExecuter {

  private static final String TAG = "SetWallpaper";

  public SetWallpaper(Context context) {
    super(context);
  }

  @Override
  protected String getTag() {
    return SetWallpaper.class.getSimpleName();
  }

  @Override
  public void executeImpl(Command command, Callback callback) {
    Logger.debug(TAG, "executeImpl: Executing");
    DpcInterface dpcInterface = CommandUtils.getDpcInterface();
    // Both a null command and a missing DPC interface end here, before any parameter is read.
    if (command == null || dpcInterface == null) {
      LoggerKt.logFailure(formatMessage("executeImpl: command / commandsDPCInterface is null", command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetWallpaper"));
      callback.onFailure("Unable to set wallpaper");
      return;
    }

    Map<String, String> params = command.getParams();
    String wallpaperJson = params.get("wallpaper");
    Logger.debug(TAG,"executeImpl: command: " + wallpaperJson);

    Wallpaper wallpaper;
    try {
      // Gson returns null for a null or empty string, so a missing "wallpaper" parameter reaches
      // the empty-id check below. Malformed JSON reaches the same check through the catch.
      wallpaper = new Gson().fromJson(wallpaperJson, Wallpaper.class);
    } catch (JsonParseException e) {
      wallpaper = null;
    }
    Logger.debug(TAG,"executeImpl: wallpaperResponse: " + wallpaper);

    // A null parsed object and an empty id inside valid JSON give the same failure.
    String wallpaperId = wallpaper == null ? null : wallpaper.getWallpaper();
    if (TextUtils.isEmpty(wallpaperId)) {
      LoggerKt.logFailure(formatMessage("executeImpl: wallpaper id is null", command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetWallpaper"));
      Logger.debug(TAG,"executeImpl: wallpaper id is null");
      callback.onFailure("Unable to set wallpaper");
      return;
    }

    String baseUrl = dpcInterface.getBaseUrl();
    // The lookup uses the base URL and enterprise API URL from the DPC interface, with the id
    // taken from the wallpaper JSON; the client adds the auth header.
    Call<WallpaperInfo> wallpaperCall = HttpClientFactory.getClient(baseUrl).create(CommandApi.class).fetchWallpaper(dpcInterface.getEnterpriseApiUrl(), wallpaperId);

    try {
       // execute() runs the request on this thread. Retrofit leaves body() null for a non-2xx
       // response, so that case takes the else branch, which logs the HTTP code.
       Response<WallpaperInfo> responseResult = wallpaperCall.execute();
       if(responseResult.body() != null) {
           Logger.debug(TAG,"executeImpl: response: " + responseResult.body());
           // A response whose image file field is null or empty fails here, without calling
           // setWallpaper.
           String wallpaperUrl = responseResult.body().getImage_file();
           if (TextUtils.isEmpty(wallpaperUrl)) {
             LoggerKt.logFailure(formatMessage("executeImpl: Unable to set wallpaper response: " + responseResult.body(), command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetWallpaper"));
             callback.onFailure("Unable to set wallpaper");
             return;
           }
           // The fetched URL is stored on the parsed Wallpaper so the Brand carries it. From here
           // on, setWallpaper receives the callback and reports the outcome.
           wallpaper.setUrl(wallpaperUrl);

           List<Wallpaper> wallpaperList = new ArrayList<>();
           wallpaperList.add(wallpaper);
           // The Brand carries only this one Wallpaper, now with both its id and the fetched URL.
           Brand brand = new Brand(wallpaperList);
           dpcInterface.setWallpaper(brand, callback);
        } else {
           LoggerKt.logFailure(formatMessage("executeImpl: Unable to fetch wallpaper, response code: " + responseResult.code(), command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetWallpaper"));
           callback.onFailure("Unable to set wallpaper");
        }

     } catch (IOException e) {
       // Network failures thrown by execute() end here with the same failure message as the other
       // paths.
       LoggerKt.logFailureThrowable(formatMessage("executeImpl: Error fetching Wallpaper URL", command), e,FailureEvents.commandFailure(getTag(), "COMMAND", "SetWallpaper"));
       callback.onFailure("Unable to set wallpaper");
     }
  }
}
