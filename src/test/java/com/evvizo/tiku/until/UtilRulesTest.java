package com.evvizo.tiku.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvizo.tiku.request.JsonObjectPostRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rules the shared helpers carry: scanned and question parameters, answer letters, relative
 * dates, and the two request bodies.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void paramsAreReadAfterTheQuestionMarkAndPiecesWithoutValueAreSkipped() {
        Map<String, String> scanned = ActivityLogger.parseParams("http://x/act?safe=s1&date=2027-01-01&code=c9");
        assertEquals("s1", scanned.get("safe"));
        assertEquals("2027-01-01", scanned.get("date"));
        assertEquals("c9", scanned.get("code"));
        assertTrue(ActivityLogger.parseParams("no parameters here").isEmpty());
        assertEquals("kj01", ActivityLogger.parseSubjectKey("id=12&abbreviate=kj01"));
    }

    @Test
    public void answerLettersAreLowerCaseAndOnlyAToH() {
        assertEquals(Arrays.asList("a", "c"), ActivityLogger.splitAnswer("A、C"));
        assertEquals(Arrays.asList("b", "d", "h"), ActivityLogger.splitAnswer("b,d,H,z"));
        assertTrue(ActivityLogger.splitAnswer(null).isEmpty());
    }

    @Test
    public void datesAreShownRelativeToNow() throws Exception {
        long now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-15 12:00:00").getTime();
        assertEquals("刚刚", DateFormatter.formatDate("2026-12-15 11:59:30", now));
        assertEquals("5分钟前", DateFormatter.formatDate("2026-12-15 11:55:00", now));
        assertEquals("3小时前", DateFormatter.formatDate("2026-12-15 09:00:00", now));
        assertEquals("昨天", DateFormatter.formatDate("2026-12-14 09:00:00", now));
        assertEquals("11-02", DateFormatter.formatDate("2026-11-02 09:00:00", now));
        assertEquals("2025-11-02", DateFormatter.formatDate("2025-11-02 09:00:00", now));
        assertEquals("not a date", DateFormatter.formatDate("not a date", now));
    }

    @Test
    public void formKeysWithAnIndexAreSentUnderTheirName() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("pic[0]", "a b");
        params.put("text", "你好");
        JsonObjectPostRequest<Object> request = new JsonObjectPostRequest<Object>("http://127.0.0.1/x", Object.class, null, null, null, params);
        assertEquals("pic=a+b&text=%E4%BD%A0%E5%A5%BD&", new String(request.getBody(), "UTF-8"));
    }

    @Test
    public void multipartBodyHoldsEachPartThenTheClosingBoundary() throws Exception {
        File file = File.createTempFile("head", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        MultipartEntity entity = new MultipartEntity();
        entity.addFilePart("inputfile", file);
        entity.addTextPart("name", "张三");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        entity.writeTo(body);
        String boundary = entity.getContentType().getValue().split("boundary=")[1];
        String text = new String(body.toByteArray(), "UTF-8");
        assertTrue(text.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"inputfile\"; filename=\"" + file.getName() + "\""));
        assertTrue(text.contains("\r\n\r\n\u0001\u0002\u0003\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\""));
        assertTrue(text.endsWith("\r\n\r\n张三\r\n--" + boundary + "--\r\n"));
    }
}
