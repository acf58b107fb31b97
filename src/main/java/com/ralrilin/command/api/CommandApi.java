/*
 * Declares the Retrofit calls that read a remote command and move it through its states, plus a
 * wallpaper lookup. Each command call takes an Authorization header and the command's own URL
 * path. The action query value picks the transition: acknowledge, in_progress, failed or success.
 * The last three send a CommandExecDetailsBody, and every command call answers with a
 * CommandStateBody.
 */
package com.ralrilin.command.api;

import com.ralrilin.command.models.CommandExecDetailsBody;
import com.ralrilin.command.models.CommandStateBody;
import com.ralrilin.elrarex.models.WallpaperInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface CommandApi {
    /**
     * With encoded set to true, Retrofit inserts the path value as given, so slashes in commandUrl
     * stay path separators instead of being escaped.
     */
    @GET("{commandUrl}")
    Call<CommandStateBody> fetchCommand(
            @Header("Authorization") String authHeader,
            @Path(value = "commandUrl", encoded = true) String commandUrl
    );

    @PATCH("{commandUrl}?action=acknowledge")
    Call<CommandStateBody> acknowledge(
            @Header("Authorization") String authHeader,
            @Path(value = "commandUrl", encoded = true) String commandUrl
    );

    @PATCH("{commandUrl}?action=in_progress")
    Call<CommandStateBody> reportInProgress(
            @Header("Authorization") String authHeader,
            @Path(value = "commandUrl", encoded = true) String commandUrl,
            @Body CommandExecDetailsBody body
    );

    @PATCH("{commandUrl}?action=failed")
    Call<CommandStateBody> reportFailed(
            @Header("Authorization") String authHeader,
            @Path(value = "commandUrl", encoded = true) String commandUrl,
            @Body CommandExecDetailsBody body
    );

    @PATCH("{commandUrl}?action=success")
    Call<CommandStateBody> reportSuccess(
            @Header("Authorization") String authHeader,
            @Path(value = "commandUrl", encoded = true) String commandUrl,
            @Body CommandExecDetailsBody body
    );

    /**
     * Unlike the command calls, this one sends no Authorization header.
     */
    @GET("{enterpriseUrl}/wallpaper/{wallpaperId}")
    Call<WallpaperInfo> fetchWallpaper(
            @Path(value = "enterpriseUrl", encoded = true) String enterpriseUrl,
            @Path(value = "wallpaperId", encoded = true) String wallpaperId
    );
}
