// Stand-in for a camera (a device), its event list: the answer to request 1324 (list the events
// of a channel) from the events the camera has raised (8191), newest first. The request holds the
// channel and the index of the first event wanted; the reply (1325) holds the channel's number of
// events, the number in this reply, then each event's 16 bytes as 8191 sent them, at most PER_REPLY.
package standin.camera;

import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

class EventLog {
    static final int PER_REPLY = 60;

    static byte[] answer(List<byte[]> events, byte[] request) {
        int channel = Packet.byteArrayToInt_Little(request, 0);
        int from = Packet.byteArrayToInt_Little(request, 4);
        List<byte[]> found = new ArrayList<byte[]>();
        for (int i = events.size() - 1; i >= 0; i--)
            if (Packet.byteArrayToInt_Little(events.get(i), 8) == channel)
                found.add(events.get(i));
        int count = Math.max(0, Math.min(PER_REPLY, found.size() - from));
        byte[] reply = new byte[8 + 16 * count];
        System.arraycopy(Packet.intToByteArray_Little(found.size()), 0, reply, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(count), 0, reply, 4, 4);
        for (int i = 0; i < count; i++)
            System.arraycopy(found.get(from + i), 0, reply, 8 + 16 * i, 16);
        return reply;
    }
}
