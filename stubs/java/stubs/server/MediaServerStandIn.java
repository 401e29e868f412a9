package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the media server: the servlet of the system parameters urlServlet, servletPort and
 * servletComplement (point them at {@link #getHost()}, {@link #getPort()} and {@link #COMPLEMENT},
 * with secureConnection false) to which MediaSyncController sends photos, audio, documents and
 * videos through MediaHistoricalReadyToBeSentService, and the host of the images the app downloads
 * (ImageSync's logos, DownloadImagesEntityRequester's icons: the URLs {@link #addFile} returns).
 * <p>
 * Requests:
 * <ul>
 * <li>POST {complement}/SalvarFoto.json?[AGE_LOGIN=..&amp;]TAR_COD=..&amp;PES_COD=..&amp;FOTO_COD=..&amp;IDENTIFICADOR=..
 * &amp;IMAGE_BY_IMAGEFIELD=..&amp;TIPO_MIDIA=..&amp;EXTENSAO=..&amp;BLOCO_FOTO=n&amp;TAMANHO_BLOCO=size&amp;CHECKSUM=sum,
 * the block's bytes as the body: kept as block n of the media when its size and checksum (the sum
 * of the bytes as signed values) match; a block larger than {@link #setMaxPackageSize} is refused
 * with that size as the bytes received, so the app sends smaller blocks; a block of a media
 * already mounted is refused with excludeImage, so the app drops its record.</li>
 * <li>GET {complement}/MontarFoto.json with the same media parameters: joins blocks 1..n into the
 * media ({@link #getMedias}) and answers excludeImage, as the app then deletes its copy; blocks
 * missing are refused.</li>
 * <li>GET of a file added with {@link #addFile}: its bytes.</li>
 * </ul>
 * Answers are JSON {status, bytesReceived, excludeImage, message}, in ISO-8859-1 as the app reads
 * them. The agent's login (AGE_LOGIN) and token (auth-token header) are kept with the media.
 */
public class MediaServerStandIn extends StandInServer {

    public static final String COMPLEMENT = "media";

    private static final String FILES = "files";

    /** A media mounted from its blocks. */
    public static class Media {
        public final String taskId;
        public final String activityId;
        public final String photoId;
        public final String identifier;
        public final String imageByImageField;
        public final String mediaType;
        public final String extension;
        public final String login;
        public final String token;
        public final byte[] data;

        Media(Map<String, String> parameters, String token, byte[] data) {
            this.taskId = parameters.get("TAR_COD");
            this.activityId = parameters.get("PES_COD");
            this.photoId = parameters.get("FOTO_COD");
            this.identifier = parameters.get("IDENTIFICADOR");
            this.imageByImageField = parameters.get("IMAGE_BY_IMAGEFIELD");
            this.mediaType = parameters.get("TIPO_MIDIA");
            this.extension = parameters.get("EXTENSAO");
            this.login = parameters.get("AGE_LOGIN");
            this.token = token;
            this.data = data;
        }
    }

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Blocks received by media key, by block number. */
    private final Map<String, TreeMap<Integer, byte[]>> blocks = new HashMap<String, TreeMap<Integer, byte[]>>();
    private final Map<String, Media> medias = new LinkedHashMap<String, Media>();
    private int maxPackageSize;

    private MediaServerStandIn() throws IOException {
    }

    /** Starts a stand-in with no files and no media on a free port of 127.0.0.1. */
    public static MediaServerStandIn start() throws IOException {
        return new MediaServerStandIn();
    }

    /** Serves the bytes at the URL it returns (e.g. for urlLogo1 or an entity's urlIconDownload). */
    public synchronized String addFile(String name, byte[] data) {
        files.put(name, data.clone());
        return getUrl() + "/" + FILES + "/" + name;
    }

    /** The largest block taken; 0 (the start) takes any size. */
    public synchronized void setMaxPackageSize(int maxPackageSize) {
        this.maxPackageSize = maxPackageSize;
    }

    /** The media mounted so far, in the order mounted. */
    public synchronized List<Media> getMedias() {
        return new ArrayList<Media>(medias.values());
    }

    @Override
    protected Response answer(Request request) {
        String[] path = request.pathParts();
        if (path.length == 2 && path[0].equals(FILES) && "GET".equals(request.method)) {
            byte[] file = files.get(path[1]);
            if (file == null) {
                return Response.bytes(404, "text/plain", new byte[0]);
            }
            String contentType = URLConnection.guessContentTypeFromName(path[1]);
            return Response.bytes(200, contentType == null ? "application/octet-stream" : contentType, file);
        }
        if (path.length == 2 && path[0].equals(COMPLEMENT) && path[1].equals("SalvarFoto.json") && "POST".equals(request.method)) {
            return saveBlock(request);
        }
        if (path.length == 2 && path[0].equals(COMPLEMENT) && path[1].equals("MontarFoto.json")) {
            return mount(request);
        }
        return Response.bytes(404, "text/plain", new byte[0]);
    }

    private Response saveBlock(Request request) {
        String key = mediaKey(request.query);
        byte[] block = request.body;
        int declaredSize = (int) parseLong(request.query.get("TAMANHO_BLOCO"));
        int blockNumber = (int) parseLong(request.query.get("BLOCO_FOTO"));

        if (medias.containsKey(key)) {
            return result(false, 0, true, "Mídia já recebida");
        }
        if (blockNumber < 1) {
            return result(false, 0, false, "Bloco inválido: " + request.query.get("BLOCO_FOTO"));
        }
        if (maxPackageSize > 0 && block.length > maxPackageSize) {
            return result(false, maxPackageSize, false, "Bloco maior que " + maxPackageSize + " bytes");
        }
        if (block.length != declaredSize) {
            return result(false, block.length, false, "Recebidos " + block.length + " de " + declaredSize + " bytes");
        }
        if (checksum(block) != parseLong(request.query.get("CHECKSUM"))) {
            return result(false, block.length, false, "Checksum não confere");
        }

        TreeMap<Integer, byte[]> mediaBlocks = blocks.get(key);
        if (mediaBlocks == null) {
            mediaBlocks = new TreeMap<Integer, byte[]>();
            blocks.put(key, mediaBlocks);
        }
        mediaBlocks.put(blockNumber, block);
        return result(true, block.length, false, "Bloco " + blockNumber + " recebido");
    }

    private Response mount(Request request) {
        String key = mediaKey(request.query);
        Media mounted = medias.get(key);
        if (mounted != null) {
            return result(true, mounted.data.length, true, "Mídia já montada");
        }
        TreeMap<Integer, byte[]> mediaBlocks = blocks.get(key);
        if (mediaBlocks == null || mediaBlocks.isEmpty()) {
            return result(false, 0, false, "Nenhum bloco recebido");
        }
        if (mediaBlocks.lastKey() != mediaBlocks.size()) {
            return result(false, 0, false, "Faltam blocos: recebidos " + mediaBlocks.size() + " até o bloco " + mediaBlocks.lastKey());
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] block : mediaBlocks.values()) {
            data.write(block, 0, block.length);
        }
        blocks.remove(key);
        Media media = new Media(request.query, request.header("auth-token"), data.toByteArray());
        medias.put(key, media);
        return result(true, media.data.length, true, "Mídia montada");
    }

    private static String mediaKey(Map<String, String> parameters) {
        return parameters.get("TAR_COD") + "|" + parameters.get("PES_COD") + "|" + parameters.get("FOTO_COD") + "|"
                + parameters.get("IDENTIFICADOR") + "|" + parameters.get("TIPO_MIDIA");
    }

    /** The sum of the bytes as signed values, as MediaSyncController computes it. */
    private static long checksum(byte[] data) {
        long sum = 0;
        for (byte b : data) {
            sum += b;
        }
        return sum;
    }

    private static Response result(boolean status, int bytesReceived, boolean excludeImage, String message) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("status", status);
        result.put("bytesReceived", bytesReceived);
        result.put("excludeImage", excludeImage);
        result.put("message", message);
        return Response.json(200, result, StandardCharsets.ISO_8859_1);
    }
}
