/*
 * Part of the stand-in server (see StandInServer): the binary service's uploads. It issues upload
 * tokens for the hashes a client announces, checks and keeps each chunk, reports missing chunks on
 * complete, joins and verifies the file, and judges a stored document image.
 */
package com.tallatia.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

class UploadStore {

    /** Mean luma (0-255) below which a document image is too dark, and above which too bright. */
    static final int DARK_BELOW = 50;
    static final int BRIGHT_ABOVE = 230;

    private static class Upload {
        boolean dataSync;
        String fullHash;
        List<String> partHashes;
        final Map<Integer, String> chunks = new TreeMap<>();
        String fileId;
    }

    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** A new upload token for the file the body describes (full_hash, part_hashes). */
    JsonObject issue(JsonObject body, boolean dataSync) {
        Upload upload = new Upload();
        upload.dataSync = dataSync;
        upload.fullHash = body.has("full_hash") ? body.get("full_hash").getAsString() : null;
        if (body.has("part_hashes")) {
            upload.partHashes = new ArrayList<>();
            for (JsonElement hash : body.getAsJsonArray("part_hashes")) {
                upload.partHashes.add(hash.getAsString());
            }
        }
        String token = UUID.randomUUID().toString();
        uploads.put(token, upload);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer;
    }

    boolean isDataSync(String uploadToken) {
        Upload upload = uploads.get(uploadToken);
        return upload != null && upload.dataSync;
    }

    MockResponse storeChunks(String uploadToken, JsonArray chunks) {
        Upload upload = uploads.get(uploadToken);
        if (upload == null) {
            return StandInServer.json(404, StandInServer.message("Unknown upload token"));
        }
        JsonArray accepted = new JsonArray();
        JsonArray failed = new JsonArray();
        for (JsonElement element : chunks) {
            JsonObject chunk = element.getAsJsonObject();
            int index = chunk.get("index").getAsInt();
            String data = chunk.get("data").getAsString();
            if (upload.partHashes != null && (index >= upload.partHashes.size() || !sha256(data).equals(upload.partHashes.get(index)))) {
                failed.add(String.valueOf(index));
            } else {
                upload.chunks.put(index, data);
                accepted.add(String.valueOf(index));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("success_chunk_ids", accepted);
        answer.add("failed_chunk_index", failed);
        return StandInServer.json(200, answer);
    }

    MockResponse storeWhole(String uploadToken, JsonObject content) {
        Upload upload = uploads.get(uploadToken);
        if (upload == null) {
            return StandInServer.json(404, StandInServer.message("Unknown upload token"));
        }
        return StandInServer.json(200, keepFile(uploadToken, Base64.getMimeDecoder().decode(content.get("value").getAsString())));
    }

    /** Joins the chunks: 424 with the missing indexes, or the completed file's id. */
    MockResponse complete(String uploadToken) {
        Upload upload = uploads.get(uploadToken);
        if (upload == null) {
            return StandInServer.json(404, StandInServer.message("Unknown upload token"));
        }
        if (upload.fileId != null) {
            return StandInServer.json(200, completedFile(uploadToken));
        }
        int expected = upload.partHashes != null ? upload.partHashes.size() : upload.chunks.size();
        JsonArray missing = new JsonArray();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < expected; i++) {
            if (upload.chunks.containsKey(i)) {
                joined.append(upload.chunks.get(i));
            } else {
                missing.add(i);
            }
        }
        if (missing.size() > 0) {
            JsonObject detail = new JsonObject();
            detail.addProperty("upload_token", uploadToken);
            detail.add("missing_index", missing);
            return StandInServer.json(424, StandInServer.message(StandInServer.GSON.toJson(detail)));
        }
        if (upload.fullHash != null && !upload.fullHash.equals(sha256(joined.toString()))) {
            return StandInServer.json(422, StandInServer.message("The file does not match its hash"));
        }
        return StandInServer.json(200, keepFile(uploadToken, Base64.getDecoder().decode(joined.toString())));
    }

    /** {success, file, upload_token} of a completed upload, or null. */
    JsonObject completedFile(String uploadToken) {
        Upload upload = uploads.get(uploadToken);
        if (upload == null || upload.fileId == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("file", upload.fileId);
        answer.addProperty("upload_token", uploadToken);
        return answer;
    }

    private JsonObject keepFile(String uploadToken, byte[] bytes) {
        Upload upload = uploads.get(uploadToken);
        upload.fileId = "file-" + UUID.randomUUID();
        files.put(upload.fileId, bytes);
        return completedFile(uploadToken);
    }

    /**
     * Verdict on a stored document image from its mean brightness: rules "dark" and "brightness".
     * force_pass passes it whatever the rules say.
     */
    JsonObject judge(String fileId, boolean forcePass) {
        JsonObject verdict = new JsonObject();
        JsonArray results = new JsonArray();
        boolean passed = false;
        try {
            byte[] bytes = files.get(fileId);
            BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                double luma = meanLuma(image);
                results.add(rule("dark", luma >= DARK_BELOW));
                results.add(rule("brightness", luma <= BRIGHT_ABOVE));
                passed = luma >= DARK_BELOW && luma <= BRIGHT_ABOVE;
            }
        } catch (IOException e) {
            passed = false;
        }
        verdict.addProperty("success", passed || forcePass);
        verdict.add("results", results);
        return verdict;
    }

    private static double meanLuma(BufferedImage image) {
        long sum = 0;
        long count = 0;
        int step = Math.max(1, Math.min(image.getWidth(), image.getHeight()) / 100);
        for (int y = 0; y < image.getHeight(); y += step) {
            for (int x = 0; x < image.getWidth(); x += step) {
                int rgb = image.getRGB(x, y);
                sum += (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
                count++;
            }
        }
        return (double) sum / count;
    }

    private static JsonObject rule(String name, boolean success) {
        JsonObject rule = new JsonObject();
        rule.addProperty("rule", name);
        rule.addProperty("success", success);
        return rule;
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
