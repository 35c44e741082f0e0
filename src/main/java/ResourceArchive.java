/*
 * Reads a packed resource file whose header indexes named entries by offset and size, then serves
 * entries as byte arrays or images. load must run first; it fills parallel arrays that readBytes
 * and getImage search by exact name. Each read reopens the resource and copies the entry from its
 * offset. Images not in the index load as standalone resources.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class ResourceArchive
{

    private InputStream stream;
    private String path;
    private int count;
    /**
     * Parallel arrays indexed by entry position in the header.
     */
    private int entryIds[];
    private String names[];
    private int offsets[];
    private int sizes[];

    /**
     * Returns false only when the resource is missing; an IOException mid-index still returns true
     * with whatever was read.
     */
    public boolean load(String path)
    {
        try
        {
            this.path = path;
            stream = getClass().getResourceAsStream(path);
            if(stream == null)
                return false;
            // Skips an 8-byte header that comes before the entry count.
            stream.skip(8L);
            count = readInt();
            names = new String[count];
            entryIds = new int[count];
            offsets = new int[count];
            sizes = new int[count];
            // Each index record is an id, a name length, the name bytes, an offset and a size.
            for(int j = 0; j < count; j++)
            {
                entryIds[j] = readInt();
                int length = readInt();
                byte buffer[] = new byte[length];
                stream.read(buffer);
                // Uses the platform default charset; indexOf compares lookups against this decoded
                // name.
                names[j] = new String(buffer);
                buffer = null;
                offsets[j] = readInt();
                sizes[j] = readInt();
            }

            stream.close();
        }
        catch(IOException e)
        {
        }
        return true;
    }

    public void release()
    {
        names = null;
        entryIds = null;
        offsets = null;
        sizes = null;
    }

    /**
     * Returns null for an unknown name; after an IOException the returned buffer has the entry's
     * size but may be partly filled.
     */
    public byte[] readBytes(String name)
    {
        int index = indexOf(name);
        if(index != -1)
        {
            byte buffer[] = new byte[sizes[index]];
            try
            {
                // The resource is reopened on every call because offsets count from the start of
                // the file. A stream may skip or read less than asked at once, so both repeat.
                stream = getClass().getResourceAsStream(path);
                DataInputStream data = new DataInputStream(stream);
                data.skipBytes(offsets[index]);
                data.readFully(buffer);
                stream.close();
            }
            catch(IOException e) { }
            return buffer;
        } else
        {
            return null;
        }
    }

    public Image getImage(String name)
    {
        Image image = null;
        try
        {
            int index = indexOf(name);
            if(index == -1)
            {
                // Not in the archive: load it as a standalone resource
                image = Image.createImage("/" + name);
            } else
            {
                byte buffer[] = readBytes(name);
                image = Image.createImage(buffer, 0, buffer.length);
            }
        }
        catch(IOException e)
        {
            // Only an IOException from loading the resource or archive bytes gives null here.
            return null;
        }
        return image;
    }

    /**
     * Linear search; the first exact match wins, so a duplicated name resolves to its earliest
     * entry.
     */
    private int indexOf(String name)
    {
        for(int i = 0; i < count; i++)
            if(names[i].compareTo(name) == 0)
                return i;

        return -1;
    }

    // Reads a little-endian 32-bit integer
    private int readInt()
    {
        byte buffer[] = new byte[4];
        try
        {
            stream.read(buffer);
        }
        catch(IOException e) { }
        // Bytes 0x10 0x01 0x00 0x00 give 0x0110, that is 272; the & 0xff masks stop negative bytes
        // from sign-extending.
        return (buffer[3] & 0xff) << 24 | (buffer[2] & 0xff) << 16 | (buffer[1] & 0xff) << 8 | buffer[0] & 0xff;
    }
}
