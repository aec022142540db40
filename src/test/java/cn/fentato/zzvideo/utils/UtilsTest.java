/*
 * Checks three helpers: FileSizeUtil's readable size of a folder, including an empty or absent
 * one; AndroidUtil.formatDuring's countdown text; and how JsonUtils reads answer values.
 */
package cn.fentato.zzvideo.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void fileSizesAreShownInTheirUnitAndAMissingFolderIsEmpty() throws Exception {
        File folder = Files.createTempDirectory("cache").toFile();
        try (RandomAccessFile file = new RandomAccessFile(new File(folder, "a.jpg"), "rw")) {
            // 1536 bytes is 1.5 × 1024, so it shows as 1.50KB.
            file.setLength(1536);
        }
        assertEquals("1.50KB", FileSizeUtil.getAutoFileOrFilesSize(folder.getPath()));
        new File(folder, "a.jpg").delete();
        assertEquals("0B", FileSizeUtil.getAutoFileOrFilesSize(folder.getPath()));
        // A path that does not exist gives 0B rather than an error.
        assertEquals("0B", FileSizeUtil.getAutoFileOrFilesSize(new File(folder, "missing").getPath()));
    }

    @Test
    public void countdownShowsHoursMinutesAndSeconds() {
        // 3 h 5 min 12 s is 11,112 s, or 11,112,000 ms.
        assertEquals("3小时5分12秒", AndroidUtil.formatDuring(((3 * 60 + 5) * 60 + 12) * 1000L));
    }

    @Test
    public void answerValuesAreUrlDecodedAndAbsentOnesEmpty() throws Exception {
        // The answer is an array whose first element holds the key mytest with an array of
        // objects, and the name value is URL-encoded.
        JSONObject object = JsonUtils.getJSONObjectFromJson("[{\"mytest\":[{\"name\":\"%E9%83%91%E5%B7%9E\"}]}]", "mytest");
        assertEquals("郑州", JsonUtils.getStringFromCode(object, "name"));
        assertEquals("", JsonUtils.getStringFromCode(object, "pic"));
        // Input that is not JSON gives an empty object, not an exception.
        assertEquals(0, JsonUtils.getJSONObjectFromJson("not json", "mytest").length());
    }
}
