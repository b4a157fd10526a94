package com.soltario.video.pasData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facebook pages give the video in their script data: hd_src, else sd_src, JSON-escaped.
 */
public class ConvertLinkVideoFacebook extends ConvertLinkVideo {
    private static final Pattern HD_SRC = Pattern.compile("\"?hd_src\"?\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern SD_SRC = Pattern.compile("\"?sd_src\"?\\s*:\\s*\"([^\"]+)\"");

    @Override
    protected String findVideoLink(String page) {
        for (Pattern source : new Pattern[]{HD_SRC, SD_SRC}) {
            Matcher matcher = source.matcher(page);
            if (matcher.find()) {
                return matcher.group(1).replace("\\/", "/");
            }
        }
        return null;
    }
}
