/*
 * Reads a whole file, encodes it with AndroidDataUtils.base64encode and splits the encoded text
 * into pieces of at most 102400 bytes. It hashes both the full text and every piece with
 * AndroidDataUtils.sha256. generateChunkItem is the entry point and fills the result through the
 * setters. Chunk i and hash i share the same list position, and each Chunk carries that position
 * as a string index.
 */
package com.tallatia.mobile.onboardingsdk.models;

import com.tallatia.mobile.datasdk.utils.AndroidDataUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ChunkItem {
    private int fileToChunkLength;

    private String fileToChunkBase64;

    private String fileToChunkBase64Hash;

    /**
     * Left empty when the file cannot be read.
     */
    private ArrayList<Chunk> chunkArrayList = new ArrayList<>();

    /**
     * Holds the sha256 of each chunk's text, in the same order as chunkArrayList.
     */
    private ArrayList<String> hashArrayList = new ArrayList<>();

    /**
     * Any exception while reading or encoding is printed and swallowed, so the result is never
     * null. Fields set before the failure keep their values, and both lists stay empty if the
     * failure comes before they are assigned.
     */
    public static ChunkItem generateChunkItem(String filePath) {
        ChunkItem chunkItem = new ChunkItem();
        File fileToChunk = new File(filePath);

        try {
            FileInputStream fileInputStream = new FileInputStream(fileToChunk);


            // The array is sized from the file length for a single read. A missing file throws
            // before this point and leaves every field unset.
            byte[] bytes = new byte[(int) fileToChunk.length()];
            fileInputStream.read(bytes, 0, bytes.length);
            fileInputStream.close();

            String fileBase64 = AndroidDataUtils.base64encode(bytes);
            // The hash is taken over the encoded string, not over the raw bytes.
            String fileBase64Hash = AndroidDataUtils.sha256(fileBase64);
            // Stores the raw byte count, not the length of the encoded string.
            int byteLength = bytes.length;

            chunkItem.setFileToChunkBase64(fileBase64);
            chunkItem.setFileToChunkBase64Hash(fileBase64Hash);
            chunkItem.setFileToChunkLength(byteLength);

            ArrayList<String> chunkStringList = chunkMessage(fileBase64, 100 * 1024);

            ArrayList<Chunk> chunkArrayList = new ArrayList<>();

            ArrayList<String> hashArrayList = new ArrayList<>();

            for (int i = 0; i < chunkStringList.size(); i++) {
                String chunkHash = AndroidDataUtils.sha256(chunkStringList.get(i));
                Chunk chunk = new Chunk();
                // The index is the chunk's position written as a string, such as "0" or "1".
                chunk.setChunkIndex(String.valueOf(i));
                chunk.setChunkData(chunkStringList.get(i));
                chunkArrayList.add(chunk);
                hashArrayList.add(chunkHash);
            }

            chunkItem.setChunkArrayList(chunkArrayList);
            chunkItem.setHashArrayList(hashArrayList);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chunkItem;
    }

    /**
     * Splits the bytes of message.getBytes() and decodes each piece as UTF-8. Example: 256000
     * bytes with chunkSize 102400 gives reads of 102400 and 102400, which leaves 51200 and shrinks
     * the read size, then a read of 51200. The next read hits the end and returns -1, so the
     * result has three pieces.
     */
    private static ArrayList<String> chunkMessage(String message, int chunkSize) throws UnsupportedEncodingException {
        ArrayList<String> messages = new ArrayList<String>();
        if (message.getBytes().length > chunkSize) {
            byte buffer[] = new byte[chunkSize];
            int bytesRead = 0;
            int chunkBytesRead = chunkSize;
            long totalBytesLeft = message.getBytes().length;
            ByteArrayInputStream bais = new ByteArrayInputStream(message.getBytes());
            while ((bytesRead = bais.read(buffer, 0, chunkBytesRead)) != -1) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Writes chunkBytesRead bytes rather than bytesRead, which is why the read size is
                // cut to the remaining count before the last piece.
                baos.write(buffer, 0, chunkBytesRead);
                messages.add(baos.toString("UTF-8"));
                totalBytesLeft = totalBytesLeft - chunkBytesRead;
                // Once no more than one chunk is left, the next read is limited to exactly what
                // remains. After the last piece this becomes 0.
                if (totalBytesLeft <= chunkSize) {
                    chunkBytesRead = (int) totalBytesLeft;
                }
            }
        } else {
            // A message no longer than chunkSize is returned whole as a single piece.
            messages.add(message);
        }
        return messages;
    }

    public int getFileToChunkLength() {
        return fileToChunkLength;
    }

    public void setFileToChunkLength(int fileToChunkLength) {
        this.fileToChunkLength = fileToChunkLength;
    }

    public String getFileToChunkBase64() {
        return fileToChunkBase64;
    }

    public void setFileToChunkBase64(String fileToChunkBase64) {
        this.fileToChunkBase64 = fileToChunkBase64;
    }

    public String getFileToChunkBase64Hash() {
        return fileToChunkBase64Hash;
    }

    public void setFileToChunkBase64Hash(String fileToChunkBase64Hash) {
        this.fileToChunkBase64Hash = fileToChunkBase64Hash;
    }

    public ArrayList<Chunk> getChunkArrayList() {
        return chunkArrayList;
    }

    public void setChunkArrayList(ArrayList<Chunk> chunkArrayList) {
        this.chunkArrayList = chunkArrayList;
    }

    public ArrayList<String> getHashArrayList() {
        return hashArrayList;
    }

    public void setHashArrayList(ArrayList<String> hashArrayList) {
        this.hashArrayList = hashArrayList;
    }
}
