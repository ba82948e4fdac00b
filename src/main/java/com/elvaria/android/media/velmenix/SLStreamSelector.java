package com.elvaria.android.media.velmenix;

import com.velmenix.android.StreamSelector;
import com.velmenix.android.item.Stream;

import java.util.Set;

/**
 * Picks one stream from an Velmenix set and reports its decoded URL through onStreamUrlDecoded when
 * a listener is set.
 */
public class SLStreamSelector implements StreamSelector {
    public SLStreamSelectorUrlDecodedCallBackAdapter onStreamUrlDecoded;

    public abstract static class SLStreamSelectorUrlDecodedCallBackAdapter {
        public abstract void fire(String url);
    }




    public Stream bestStream(Set<Stream> streams) {
        if (streams == null || streams.size() == 0) {
            //this video has no streams: return null
            return null;
        }
        //... otherwise select the lowest bitrate playable stream
        Stream lowestBitrateStream = null;
        // Set iteration order decides which stream wins when several remote_asset or hls streams
        // are present.
        for (Stream stream : streams) {

            // remote asset and hls streams are used as soon as they are found
            if(stream.getDeliveryType().equals("remote_asset") || stream.getDeliveryType().equals("hls")){
                if(onStreamUrlDecoded !=null){
                    onStreamUrlDecoded.fire(stream.decodedURL().toString());
                }
                return stream;
            }
            else if ((stream.getDeliveryType().equalsIgnoreCase("audio")) || Stream.isDeliveryTypePlayable(stream)) {

                if (Stream.isProfilePlayable(stream)){
                    // Ties on combined bitrate go to the smaller height; a full tie keeps the
                    // stream seen first.
                    if (lowestBitrateStream == null || stream.getCombinedBitrate() < lowestBitrateStream.getCombinedBitrate() ||
                            (stream.getCombinedBitrate() == lowestBitrateStream.getCombinedBitrate() &&
                                    stream.getHeight() < lowestBitrateStream.getHeight())){

                        lowestBitrateStream = stream;
                    }
                }

            }
        }

        // The callback fires only when a stream was chosen, never on a null result.
        if(onStreamUrlDecoded !=null && lowestBitrateStream != null){
            onStreamUrlDecoded.fire(lowestBitrateStream.decodedURL().toString());
        }


        return lowestBitrateStream;
    }

    /**
     * skipDeliveryFilter is ignored; both overloads select the same way.
     */
    @Override
    public Stream bestStream(Set<Stream> streams, boolean skipDeliveryFilter) {
        return bestStream(streams);
    }



}
