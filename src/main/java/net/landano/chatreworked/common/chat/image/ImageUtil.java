package net.landano.chatreworked.common.chat.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Optional;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Image type checks shared by both sides, and the server's re-encoding of uploads with
 * javax.imageio.
 */
public final class ImageUtil {
    /**
     * The fixed 8-byte header that every PNG file starts with.
     */
    private static final byte[] pngSignature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    /**
     * Tried in order at each size, so the first size that fits keeps the best quality it can.
     */
    private static final float[] jpegQualities = {0.85F, 0.7F, 0.55F, 0.4F};
    /**
     * Downscaling stops at a quarter of each side; an image that still does not fit is rejected.
     */
    private static final double[] scales = {1.0, 0.75, 0.5, 0.35, 0.25};
    private static final int previewMaxSide = 256;
    /**
     * 32 previews (the most a message may have) with their entries stay under the 1 MiB that one
     * client-bound packet may carry.
     */
    private static final int previewMaxKiB = 31;

    private ImageUtil() {
    }

    public static boolean isPng(byte[] bytes) {
        if (bytes == null || bytes.length < pngSignature.length) {
            return false;
        }

        for (int i = 0; i < pngSignature.length; i++) {
            if (bytes[i] != pngSignature[i]) {
                return false;
            }
        }

        return true;
    }

    public static boolean isJpeg(byte[] bytes) {
        // A JPEG file starts with the SOI marker followed by the first byte of the next marker.
        return bytes != null && bytes.length >= 3
                && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8 && bytes[2] == (byte) 0xFF;
    }

    /**
     * Returns the bytes unchanged when no target is set or they already fit. Otherwise re-encodes
     * as JPEG at falling quality, then at smaller sizes, and returns the first result within the
     * target; empty when none fits.
     */
    public static Optional<byte[]> compressToTarget(byte[] bytes, int targetKiB) throws IOException {
        // Long arithmetic, so a large KiB setting cannot overflow int.
        long targetBytes = targetKiB * 1024L;
        // A target of zero or less turns compression off.
        if (targetKiB <= 0 || bytes.length <= targetBytes) {
            return Optional.of(bytes);
        }

        BufferedImage image = decode(bytes);
        // Scale is the outer loop, so every quality is tried at full size before shrinking; at
        // worst 5 × 4 = 20 encodes.
        for (double scale : scales) {
            // Even at scale 1.0 the result is opaque, so once over the target a PNG always becomes
            // a JPEG.
            BufferedImage scaled = scaleOpaque(image, scale);
            for (float quality : jpegQualities) {
                byte[] encoded = encodeJpeg(scaled, quality);
                if (encoded.length <= targetBytes) {
                    return Optional.of(encoded);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Fits the image within 256 px per side (never enlarging it). An image with alpha stays PNG
     * while that is small; anything else becomes a JPEG, compressed further when needed, so all of
     * a message's previews fit in one client-bound packet.
     */
    public static byte[] makePreview(byte[] bytes) throws IOException {
        BufferedImage image = decode(bytes);
        // Example: 1024×512 gives scale 0.25, so 256×128; a 100×50 image keeps scale 1.
        double scale = Math.min(1.0, (double) previewMaxSide / Math.max(image.getWidth(), image.getHeight()));

        // A transparent preview over 31 KiB falls through and loses its alpha as a JPEG.
        if (image.getColorModel().hasAlpha()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scale(image, scale, BufferedImage.TYPE_INT_ARGB), "png", out);
            if (out.size() <= previewMaxKiB * 1024) {
                return out.toByteArray();
            }
        }

        // Starts from a quality 0.8 JPEG; the fallback loop runs only if that is still over 31
        // KiB, and its scales shrink the already reduced preview.
        return compressToTarget(encodeJpeg(scaleOpaque(image, scale), 0.8F), previewMaxKiB)
                .orElseThrow(() -> new IOException("Preview too large"));
    }

    private static BufferedImage decode(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        // ImageIO gives null, not an exception, when no reader accepts the data.
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            throw new IOException("Unreadable image");
        }

        return image;
    }

    /**
     * JPEG has no alpha channel, so transparent pixels are laid over white first.
     */
    private static BufferedImage scaleOpaque(BufferedImage image, double scale) {
        return scale(image, scale, BufferedImage.TYPE_INT_RGB);
    }

    private static BufferedImage scale(BufferedImage image, double scale, int type) {
        // Rounded and clamped to at least 1 px; e.g. 1 px at scale 0.25 rounds to 0 and becomes 1.
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage result = new BufferedImage(width, height, type);
        Graphics2D graphics = result.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // Only the opaque target is filled with white; an ARGB image starts transparent.
            if (type == BufferedImage.TYPE_INT_RGB) {
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, width, height);
            }
            graphics.drawImage(image, 0, 0, width, height, null);
        } finally {
            graphics.dispose();
        }

        return result;
    }

    private static byte[] encodeJpeg(BufferedImage image, float quality) throws IOException {
        // Uses the first registered JPEG writer; next() throws if there is none.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            ImageWriteParam param = writer.getDefaultWriteParam();
            // setCompressionQuality throws unless the mode is explicit.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            // The writer is released even when writing fails.
            writer.dispose();
        }

        // Read only after the stream has been closed and its data flushed into out.
        return out.toByteArray();
    }
}
