/*
 * Stand-in for the phone's media framework: a Robolectric shadow of android.media.MediaMetadataRetriever,
 * registered for every run in robolectric.properties. Robolectric's own shadow reads nothing from a file;
 * this one reads an MP4's video size, duration and creation time with jcodec. A file it can't read answers
 * null, as the platform does. Only what A3_2_FileInfoActivity calls.
 */
package phone;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.TimeUtil;
import org.jcodec.containers.mp4.boxes.MovieHeaderBox;
import org.jcodec.containers.mp4.boxes.NodeBox;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.media.MediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

    private String width;
    private String height;
    private String duration;
    private String date;

    @Implementation
    protected void setDataSource(String path) {
        width = height = duration = date = null;
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(path))) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
            MovieHeaderBox header = NodeBox.findFirst(demuxer.getMovie(), MovieHeaderBox.class, "mvhd");
            duration = String.valueOf(header.getDuration() * 1000 / header.getTimescale());
            // the header holds unsigned seconds since 1904; jcodec reads them as a signed int
            long seconds = ((header.getCreated() - TimeUtil.MOV_TIME_OFFSET) / 1000) & 0xFFFFFFFFL;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'.000Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.format(new Date(seconds * 1000 + TimeUtil.MOV_TIME_OFFSET));
            DemuxerTrack video = demuxer.getVideoTrack();
            if (video != null) {
                Size size = video.getMeta().getVideoCodecMeta().getSize();
                width = String.valueOf(size.getWidth());
                height = String.valueOf(size.getHeight());
            }
        } catch (Exception e) {
            // not a file the phone can read: every key stays null
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        switch (keyCode) {
        case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
            return width;
        case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
            return height;
        case MediaMetadataRetriever.METADATA_KEY_DURATION:
            return duration;
        case MediaMetadataRetriever.METADATA_KEY_DATE:
            return date;
        default:
            return null;
        }
    }
}
