package com.ralrilin.command.api;

import com.ralrilin.command.models.CommandExecDetailsBody;
import com.ralrilin.command.models.CommandStateBody;
import com.ralrilin.elrarex.models.WallpaperInfo;

import r.y.f_2;
import r.y.i_2;
import r.y.m_2;
import r.y.r_2;

/**
 * Every call except the wallpaper one goes to the command's own URL with the Authorization header.
 * The action query value picks which status is reported, and the reply is read as
 * CommandStateBody.
 */
public interface CommandApi {
    @f_2("{commandUrl}")
    r.b<CommandStateBody> fetchCommand(
            @i_2("Authorization") String authHeader,
            @r_2(value = "commandUrl", encoded = true) String commandUrl
    );

    @m_2("{commandUrl}?action=acknowledge")
    r.b<CommandStateBody> acknowledge(
            @i_2("Authorization") String authHeader,
            @r_2(value = "commandUrl", encoded = true) String commandUrl
    );

    /**
     * The three report calls send a CommandExecDetailsBody. fetchCommand and acknowledge send
     * none.
     */
    @m_2("{commandUrl}?action=in_progress")
    r.b<CommandStateBody> reportInProgress(
            @i_2("Authorization") String authHeader,
            @r_2(value = "commandUrl", encoded = true) String commandUrl,
            @r.y.a CommandExecDetailsBody body
    );

    @m_2("{commandUrl}?action=failed")
    r.b<CommandStateBody> reportFailed(
            @i_2("Authorization") String authHeader,
            @r_2(value = "commandUrl", encoded = true) String commandUrl,
            @r.y.a CommandExecDetailsBody body
    );

    @m_2("{commandUrl}?action=success")
    r.b<CommandStateBody> reportSuccess(
            @i_2("Authorization") String authHeader,
            @r_2(value = "commandUrl", encoded = true) String commandUrl,
            @r.y.a CommandExecDetailsBody body
    );

    /**
     * No Authorization header is sent. Both path values are marked encoded, like commandUrl above.
     */
    @f_2("{enterpriseUrl}/wallpaper/{wallpaperId}")
    r.b<WallpaperInfo> fetchWallpaper(
            @r_2(value = "enterpriseUrl", encoded = true) String enterpriseUrl,
            @r_2(value = "wallpaperId", encoded = true) String wallpaperId
    );
}
