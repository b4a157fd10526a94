package com.soltario.video.interfaces;

public interface CallBackItemVideo {
    void getLinkSuccess(String link);

    void getLinkFail();
}
