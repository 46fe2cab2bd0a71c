/*
 * Shows the images attached to one chat message and lets the user step through them and save them.
 * On every tick, render and navigation call, the image list is fetched again from
 * ClientChatImageStore by message id. Each frame clamps the selected index and asks the server for
 * the full-size image at most once per 20 screen ticks per image. It also uploads the full or the
 * preview bytes into a dynamic texture, which is kept until the selection or its full/preview
 * state changes. Buttons are records rebuilt on every render, and mouseClicked hit-tests them
 * against the last frame's geometry. Downloads pass through a confirmation popup, write a uniquely
 * named file in the configured directory, and report the outcome as a status line that expires
 * after a set number of ticks.
 */
package net.landano.chatreworked.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import dev.dirs.UserDirectories;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.client.chat.image.ClientChatImage;
import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.common.chat.image.ImageUtil;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

public final class ChatImageViewerScreen extends Screen {
	private static final int screenPadding = 18;
	private static final int imagePadding = 8;
	private static final int titleHeight = 16;
	private static final int sideButtonSize = 24;
	private static final int closeButtonSize = 18;
	private static final int downloadButtonSize = 18;
	private static final int downloadButtonGap = 5;
	private static final int confirmationWidth = 400;
	private static final int confirmationHeight = 104;
	private static final int confirmationButtonWidth = 92;
	private static final int confirmationButtonHeight = 20;
	private static final int confirmationButtonGap = 8;

	/**
	 * Minimum gap, in screenTicks, between two full-image requests for the same image id.
	 */
	private static final int fullRequestRetryTicks = 20;

	/**
	 * Number of tick() calls a download status stays visible before it is cleared.
	 */
	private static final int downloadStatusDurationTicks = 100;

	@Nullable
	private final Screen parent;
	private final UUID messageId;
	/**
	 * Tick of the last full-image request for each image id. It is never cleared while the screen
	 * lives, so an id missing from it counts as never requested.
	 */
	private final Map<UUID, Integer> lastFullRequestTick = new HashMap<>();

	/**
	 * Counts tick() calls since the screen was created and is the only clock used for request
	 * throttling.
	 */
	private int screenTicks;
	/**
	 * Index into the message's image list. It can go stale when the list shrinks, so it is clamped
	 * to the last element before use.
	 */
	private int selectedIndex;
	@Nullable private ResourceLocation textureLocation;
	/**
	 * Together with loadedFull, this identifies what the current texture holds; updateTexture
	 * compares both to skip re-uploads.
	 */
	@Nullable private UUID loadedImageId;
	private boolean loadedFull;
	private int textureWidth;
	private int textureHeight;
	/**
	 * Grows with every upload, so each registered texture gets a fresh location path.
	 */
	private int textureSerial;
	/**
	 * Buttons from the last render, used by the input handlers for hit tests. They are null until
	 * the first render or after being cleared.
	 */
	@Nullable private ViewerButton previousButton;
	@Nullable private ViewerButton nextButton;
	@Nullable private ViewerButton closeButton;
	@Nullable private ViewerButton downloadButton;
	@Nullable private ViewerButton confirmDownloadButton;
	@Nullable private ViewerButton cancelDownloadButton;
	/**
	 * While true, the popup takes every left click and every key press.
	 */
	private boolean downloadConfirmationOpen;
	@Nullable private Component downloadStatus;
	private int downloadStatusColor = 0xFFFFFFFF;
	/**
	 * Remaining ticks for downloadStatus; tick() drops the text when this reaches zero.
	 */
	private int downloadStatusTicks;

	public ChatImageViewerScreen(@Nullable Screen parent, UUID messageId, int selectedIndex) {
		super(Component.translatable("gui.chatreworked.chat_images"));

		this.parent = parent;
		this.messageId = messageId;
		// Negative indices become 0; values that are too large are clamped later, once the list
		// size is known.
		this.selectedIndex = Math.max(0, selectedIndex);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void tick() {
		screenTicks++;
		// Keeps requesting the full image for the current selection on every tick, throttled by
		// requestFullIfNeeded.
		requestCurrentFullIfNeeded();

		if (downloadStatusTicks > 0) {
			downloadStatusTicks--;
			if (downloadStatusTicks == 0) {
				downloadStatus = null;
			}
		}
	}

	/**
	 * Clamps selectedIndex to the list and requests the full version of the selected image. It
	 * does nothing when the message has no images.
	 */
	private void requestCurrentFullIfNeeded() {
		List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
		if (images.isEmpty()) {
			return;
		}

		// A shrunk list pulls the index back: index 4 with 3 images becomes 2.
		if (this.selectedIndex >= images.size()) {
			this.selectedIndex = images.size() - 1;
		}

		ClientChatImage image = images.get(this.selectedIndex);
		requestFullIfNeeded(image);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);

		List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
		if (images.isEmpty()) {
			// Clearing these stops mouseClicked from hitting buttons left over from an earlier
			// frame that showed images.
			this.downloadButton = null;
			this.previousButton = null;
			this.nextButton = null;
			graphics.drawCenteredString(
					font,
					Component.translatable("gui.chatreworked.no_images"),
					width / 2,
					height / 2 - 4,
					0xFFFFFFFF
			);
			renderCloseButton(graphics, mouseX, mouseY);
			return;
		}

		if (this.selectedIndex >= images.size()) {
			this.selectedIndex = images.size() - 1;
		}

		// The fixed 50-pixel side margin leaves room for a side button (18 + 24 = 42), and the top
		// offset of 42 leaves room for the title row. With a 480 by 270 screen, the area is 380 by
		// 210.
		int leftButtonX = screenPadding;
		int rightButtonX = width - screenPadding - sideButtonSize;
		int imageAreaX = 50;
		int imageAreaY = 42;
		int imageAreaWidth = width - imageAreaX * 2;
		int imageAreaHeight = height - imageAreaY - screenPadding;
		int imageAreaRight = imageAreaX + imageAreaWidth;
		int imageAreaBottom = imageAreaY + imageAreaHeight;

		// Draws a one-pixel translucent border just outside the dark backdrop that follows.
		graphics.fill(
				imageAreaX - 1,
				imageAreaY - 1,
				imageAreaRight + 1,
				imageAreaBottom + 1,
				0x60FFFFFF
		);

		graphics.fill(
				imageAreaX,
				imageAreaY,
				imageAreaRight,
				imageAreaBottom,
				0xC0000000
		);

		ClientChatImage image = images.get(this.selectedIndex);
		requestFullIfNeeded(image);
		// Called every frame, but it only decodes and uploads again when the image id or its
		// full/preview state differs from what is loaded.
		updateTexture(image);

		renderTitle(graphics, image, images.size(), imageAreaY, mouseX, mouseY);

		// With a single image both side buttons are disabled, so mouseClicked swallows clicks on
		// them without navigating.
		this.previousButton = new ViewerButton(
				leftButtonX,
				imageAreaY + imageAreaHeight / 2 - sideButtonSize / 2,
				sideButtonSize,
				sideButtonSize,
				Component.literal("‹"),
				images.size() > 1
		);

		this.nextButton = new ViewerButton(
				rightButtonX,
				imageAreaY + imageAreaHeight / 2 - sideButtonSize / 2,
				sideButtonSize,
				sideButtonSize,
				Component.literal("›"),
				images.size() > 1
		);

		this.closeButton = new ViewerButton(
				width - screenPadding - closeButtonSize,
				screenPadding,
				closeButtonSize,
				closeButtonSize,
				Component.literal("×"),
				true
		);

		// Width and height are zero after closeTexture or a failed decode, so the loading text
		// shows instead of an image.
		if (this.textureLocation != null && this.textureWidth > 0 && this.textureHeight > 0) {
			renderImage(graphics, imageAreaX, imageAreaY, imageAreaWidth, imageAreaHeight);
		} else {
			graphics.drawCenteredString(
					font,
					Component.translatable("gui.chatreworked.loading_image"),
					imageAreaX + imageAreaWidth / 2,
					imageAreaY + imageAreaHeight / 2 - 4,
					0xFFAAAAAA
			);
		}

		// Buttons are drawn after the image so they stay on top of it.
		this.previousButton.render(graphics, font, mouseX, mouseY);
		this.nextButton.render(graphics, font, mouseX, mouseY);
		this.closeButton.render(graphics, font, mouseX, mouseY);
		renderDownloadStatus(graphics);

		// The popup is drawn last so its overlay covers everything else.
		if (this.downloadConfirmationOpen) {
			renderDownloadConfirmation(graphics, image, mouseX, mouseY);
		}
	}

	/**
	 * Centres the title and the download button together as one group above the image area. The
	 * title is shortened in the middle so the group fits the width that remains after the padding
	 * and the close button.
	 */
	private void renderTitle(GuiGraphics graphics, ClientChatImage image, int imageCount, int imageAreaY, int mouseX, int mouseY) {
		// The index is shown 1-based, e.g. "2/5  cat.png".
		String title = (this.selectedIndex + 1) + "/" + imageCount + "  " + image.fileName();

		int maxGroupWidth = width - screenPadding * 2 - closeButtonSize - 8;
		// Room for the gap and the download button is reserved first; Math.max keeps the title
		// budget non-negative on very narrow screens.
		int maxTitleWidth = Math.max(0, maxGroupWidth - downloadButtonGap - downloadButtonSize);
		String trimmedTitle = shortenMiddle(title, maxTitleWidth);
		int titleWidth = font.width(trimmedTitle);

		int groupWidth = titleWidth + downloadButtonGap + downloadButtonSize;
		int groupX = (this.width - groupWidth) / 2;

		int titleY = imageAreaY - titleHeight;
		graphics.drawString(font, trimmedTitle, groupX, titleY, 0xFFFFFFFF);

		// Centres the 18-pixel button on the text line. With a 9-pixel line height, (9 - 18) / 2
		// is -4 in integer division, so the button top sits 5 pixels above the text.
		int buttonY = titleY - 1 + (font.lineHeight - downloadButtonSize) / 2;
		this.downloadButton = new ViewerButton(
				groupX + titleWidth + downloadButtonGap,
				buttonY,
				downloadButtonSize,
				downloadButtonSize,
				Component.literal("↓"),
				true
		);
		this.downloadButton.render(graphics, font, mouseX, mouseY);
	}

	/**
	 * Scales the texture up or down to fit the area while keeping its aspect ratio, then centres
	 * it. A 1000 by 500 texture in a 380 by 210 area uses scale min(0.38, 0.42) = 0.38 and is
	 * drawn 380 by 190, offset 10 pixels down.
	 */
	private void renderImage(GuiGraphics graphics, int areaX, int areaY, int areaWidth, int areaHeight) {
		float scale = Math.min(
				(float)areaWidth / (float)this.textureWidth,
				(float)areaHeight / (float)this.textureHeight
		);

		// Math.max keeps extremely thin images at least one pixel in each dimension.
		int drawWidth = Math.max(1, Math.round(this.textureWidth * scale));
		int drawHeight = Math.max(1, Math.round(this.textureHeight * scale));
		int drawX = areaX + (areaWidth - drawWidth) / 2;
		int drawY = areaY + (areaHeight - drawHeight) / 2;

		// The scissor clips the blit to the area in case rounding makes the drawn size a pixel
		// larger than the area.
		graphics.enableScissor(areaX, areaY, areaX + areaWidth, areaY + areaHeight);
		// The full texture size is passed as both the source region and the sheet size, so the
		// whole image is stretched to drawWidth by drawHeight.
		graphics.blit(
				this.textureLocation,
				drawX,
				drawY,
				drawWidth,
				drawHeight,
				0.0F,
				0.0F,
				this.textureWidth,
				this.textureHeight,
				this.textureWidth,
				this.textureHeight
		);
		graphics.disableScissor();
	}

	/**
	 * Used only when the message has no images; its geometry matches the close button built in
	 * render.
	 */
	private void renderCloseButton(GuiGraphics graphics, int mouseX, int mouseY) {
		this.closeButton = new ViewerButton(
				width - screenPadding - closeButtonSize,
				screenPadding,
				closeButtonSize,
				closeButtonSize,
				Component.literal("×"),
				true
		);
		this.closeButton.render(graphics, font, mouseX, mouseY);
	}

	private void renderDownloadConfirmation(GuiGraphics graphics, ClientChatImage image, int mouseX, int mouseY) {
		// Darkens the whole screen. While the popup is open, the input handlers block the viewer's
		// own buttons.
		graphics.fill(0, 0, this.width, this.height, 0xA0000000);

		// The popup narrows on small screens but keeps a fixed height.
		int popupWidth = Math.min(confirmationWidth, this.width - screenPadding * 2);
		int popupHeight = confirmationHeight;
		int popupX = (this.width - popupWidth) / 2;
		int popupY = (this.height - popupHeight) / 2;

		graphics.fill(popupX - 1, popupY - 1, popupX + popupWidth + 1, popupY + popupHeight + 1, 0xA0FFFFFF);
		graphics.fill(popupX, popupY, popupX + popupWidth, popupY + popupHeight, 0xF0101010);

		graphics.drawCenteredString(
				font,
				Component.translatable("gui.chatreworked.download_image"),
				this.width / 2,
				popupY + 14,
				0xFFFFFFFF
		);

		// Only full bytes can be saved; the preview is never offered, so confirming stays disabled
		// until the full image arrives.
		boolean fullImageReady = image.hasFull() && image.fullBytes() != null;
		if (fullImageReady) {
			// The description follows the configured download location, the same setting
			// resolveImageDownloadDirectory switches on.
			String descriptionKey = switch (ModConfigs.CLIENT.get().imagesDownloadLocation) {
				case USER_DOWNLOADS -> "gui.chatreworked.download_image.description.user_downloads";
				case MODPACK_DIR -> "gui.chatreworked.download_image.description.modpack_dir";
			};

			graphics.drawCenteredString(
					font,
					Component.translatable(descriptionKey),
					this.width / 2,
					popupY + 36,
					0xFFCCCCCC
			);
		} else {
			graphics.drawCenteredString(
					font,
					Component.translatable("gui.chatreworked.download_image.loading.0"),
					this.width / 2,
					popupY + 32,
					0xFFFFCC66
			);
			graphics.drawCenteredString(
					font,
					Component.translatable("gui.chatreworked.download_image.loading.1"),
					this.width / 2,
					popupY + 44,
					0xFFCCCCCC
			);
		}

		// Both buttons plus the gap (92 * 2 + 8 = 192 pixels) are centred, with their bottom edge
		// 12 pixels above the bottom of the popup.
		int buttonsWidth = confirmationButtonWidth * 2 + confirmationButtonGap;
		int buttonsX = this.width / 2 - buttonsWidth / 2;
		int buttonsY = popupY + popupHeight - confirmationButtonHeight - 12;

		this.confirmDownloadButton = new ViewerButton(
				buttonsX,
				buttonsY,
				confirmationButtonWidth,
				confirmationButtonHeight,
				Component.translatable("gui.chatreworked.download"),
				fullImageReady
		);

		this.cancelDownloadButton = new ViewerButton(
				buttonsX + confirmationButtonWidth + confirmationButtonGap,
				buttonsY,
				confirmationButtonWidth,
				confirmationButtonHeight,
				Component.translatable("gui.cancel"),
				true
		);

		this.confirmDownloadButton.render(graphics, font, mouseX, mouseY);
		this.cancelDownloadButton.render(graphics, font, mouseX, mouseY);
	}

	/**
	 * Draws the status text centred near the bottom, on a dark box padded 5 pixels at the sides
	 * and 4 pixels above and below. It does nothing once the countdown has run out.
	 */
	private void renderDownloadStatus(GuiGraphics graphics) {
		if (this.downloadStatus == null || this.downloadStatusTicks <= 0) {
			return;
		}

		int maxWidth = this.width - screenPadding * 2 - 16;
		// Shortening works on the plain string, so any styling in the component is not drawn.
		String statusText = shortenMiddle(this.downloadStatus.getString(), maxWidth);
		int statusWidth = font.width(statusText);
		int statusX = (this.width - statusWidth) / 2;
		int statusY = this.height - screenPadding - font.lineHeight - 5;

		graphics.fill(
				statusX - 5,
				statusY - 4,
				statusX + statusWidth + 5,
				statusY + font.lineHeight + 4,
				0xD0000000
		);

		graphics.drawString(font, statusText, statusX, statusY, this.downloadStatusColor);
	}

	/**
	 * Does nothing once the full image is present. The default of -21 lets the first request go
	 * out even at tick 0 (0 - (-21) = 21 >= 20); after a request at tick 5, the next can go out at
	 * tick 25.
	 */
	private void requestFullIfNeeded(ClientChatImage image) {
		if (image.hasFull()) {
			return;
		}

		int lastRequestTick = this.lastFullRequestTick.getOrDefault(image.imageId(), -fullRequestRetryTicks - 1);
		if (this.screenTicks - lastRequestTick < fullRequestRetryTicks) {
			return;
		}

		// The tick is stored before sending, so further render calls within the same tick send no
		// duplicates.
		this.lastFullRequestTick.put(image.imageId(), this.screenTicks);
		ModNetworking.sendToServer(new FullImageRequestC2SPacket(
				image.messageId(),
				image.imageId()
		));
	}

	/**
	 * Shows the full bytes when present, otherwise the preview, and reloads when a preview is
	 * later upgraded to the full image.
	 */
	private void updateTexture(ClientChatImage image) {
		byte[] bytes = image.hasFull() ? image.fullBytes() : image.previewBytes();
		boolean usingFull = image.hasFull();

		// With no bytes, the current texture is kept only if it belongs to this image; otherwise
		// it is dropped so a previous image never appears under this title.
		if (bytes == null) {
			if (!image.imageId().equals(this.loadedImageId)) {
				closeTexture();
			}

			return;
		}

		// The same image in the same state is already loaded; this check is what prevents a
		// re-upload every frame.
		if (image.imageId().equals(this.loadedImageId) && this.loadedFull == usingFull) {
			return;
		}

		// The old texture is released before decoding, so a failed decode leaves no texture and
		// the loading text shows.
		closeTexture();

		try {
			NativeImage nativeImage = readNativeImage(bytes);

			this.textureWidth = nativeImage.getWidth();
			this.textureHeight = nativeImage.getHeight();
			this.textureLocation = ResourceLocation.fromNamespaceAndPath(
					"chatreworked",
					"chat_image_viewer/" + this.textureSerial++
			);

			// Registering under the fresh location makes the texture drawable by the blit in
			// renderImage.
			Minecraft.getInstance().getTextureManager().register(
					this.textureLocation,
					new DynamicTexture(nativeImage)
			);
			this.loadedImageId = image.imageId();
			this.loadedFull = usingFull;
		} catch (IOException exception) {
			exception.printStackTrace();
			closeTexture();
		}
	}

	/**
	 * PNG is decoded by NativeImage from a native buffer. JPEG is decoded by ImageIO and copied
	 * pixel by pixel. Any other format raises an IOException.
	 */
	private static NativeImage readNativeImage(byte[] bytes) throws IOException {
		if (ImageUtil.isPng(bytes)) {
			// The bytes are copied into an off-heap buffer for NativeImage.read, and the finally
			// block frees that buffer whether or not decoding succeeds.
			ByteBuffer buffer = MemoryUtil.memAlloc(bytes.length);
			try {
				buffer.put(bytes);
				// flip sets the limit to the written length and the position to zero, so the
				// decoder reads exactly the copied bytes.
				buffer.flip();
				return NativeImage.read(buffer);
			} finally {
				MemoryUtil.memFree(buffer);
			}
		}

		if (ImageUtil.isJpeg(bytes)) {
			// ImageIO.read returns null when no reader accepts the data, and that case is turned
			// into an IOException here.
			BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(bytes));
			if (bufferedImage == null) {
				throw new IOException("Failed to decode JPEG image");
			}

			int width = bufferedImage.getWidth();
			int height = bufferedImage.getHeight();
			NativeImage nativeImage = new NativeImage(width, height, false);

			try {
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Each ARGB pixel is repacked with red and blue swapped before
						// setPixelRGBA; opaque red 0xFFFF0000 becomes 0xFF0000FF.
						int argb = bufferedImage.getRGB(x, y);
						int alpha = argb >>> 24 & 0xFF;
						int red = argb >>> 16 & 0xFF;
						int green = argb >>> 8 & 0xFF;
						int blue = argb & 0xFF;
						int abgr = alpha << 24 | blue << 16 | green << 8 | red;

						nativeImage.setPixelRGBA(x, y, abgr);
					}
				}
			} catch (RuntimeException exception) {
				// Closes the partly filled image before rethrowing, so its native memory is not
				// left allocated.
				nativeImage.close();
				throw exception;
			}

			return nativeImage;
		}

		throw new IOException("Unsupported image format");
	}

	/**
	 * Steps back, wrapping from the first image to the last.
	 */
	private void previousImage() {
		List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
		if (images.isEmpty()) {
			return;
		}

		this.selectedIndex--;
		if (this.selectedIndex < 0) {
			this.selectedIndex = images.size() - 1;
		}

		// Dropping the texture makes the next render load the new selection; the loading text
		// shows until then.
		closeTexture();
	}

	private void nextImage() {
		List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
		if (images.isEmpty()) {
			return;
		}

		// Wraps from the last image to the first: with 3 images, index 2 becomes 0.
		this.selectedIndex++;
		if (this.selectedIndex >= images.size()) {
			this.selectedIndex = 0;
		}

		closeTexture();
	}

	private void openDownloadConfirmation() {
		this.downloadConfirmationOpen = true;
		// Nulling the popup buttons stops a click or Enter before the popup's first render from
		// acting on stale buttons.
		this.confirmDownloadButton = null;
		this.cancelDownloadButton = null;
	}

	private void closeDownloadConfirmation() {
		this.downloadConfirmationOpen = false;
		this.confirmDownloadButton = null;
		this.cancelDownloadButton = null;
	}

	/**
	 * Saves the full bytes of the current image and reports every outcome through
	 * showDownloadStatus instead of throwing.
	 */
	private void downloadCurrentImage() {
		List<ClientChatImage> images = ClientChatImageStore.imagesForMessage(this.messageId);
		// The index is checked again because the list may have shrunk since the last render.
		if (images.isEmpty() || this.selectedIndex >= images.size()) {
			showDownloadStatus(Component.translatable("gui.chatreworked.image_unavailable"), 0xFFFF7777);
			return;
		}

		ClientChatImage image = images.get(this.selectedIndex);
		byte[] bytes = image.fullBytes();

		// Without full bytes, this queues a request (still throttled) and reports loading rather
		// than saving anything.
		if (!image.hasFull() || bytes == null) {
			requestFullIfNeeded(image);
			showDownloadStatus(Component.translatable("gui.chatreworked.loading_image"), 0xFFFFCC66);
			return;
		}

		try {
			Path savedFile = saveDownloadedImage(image, bytes);
			// The success message includes only the file name, with the wording chosen by the
			// configured location.
			showDownloadStatus(Component.translatable(ModConfigs.CLIENT.get().imagesDownloadLocation == ClientConfig.ImagesDownloadLocation.USER_DOWNLOADS ? "gui.chatreworked.image_saved.user_downloads" : "gui.chatreworked.image_saved.modpack_dir", savedFile.getFileName().toString()), 0xFF77FF77);
		} catch (IOException | RuntimeException exception) {
			exception.printStackTrace();
			String reason = exception.getMessage();
			if (reason == null || reason.isBlank()) {
				// Falls back to the exception's class name when it carries no usable message.
				reason = exception.getClass().getSimpleName();
			}

			showDownloadStatus(Component.translatable("gui.chatreworked.download_failed", reason), 0xFFFF7777);
		}
	}

	/**
	 * Sanitizes the name, appends a short id, and replaces the extension with the real one. With
	 * "cat.webp", an id beginning 1a2b3c4d and PNG bytes, this gives "cat [1a2b3c4d].png", or "cat
	 * [1a2b3c4d] (1).png" if that name is taken.
	 */
	private Path saveDownloadedImage(ClientChatImage image, byte[] bytes) throws IOException {
		Path downloadDirectory = resolveImageDownloadDirectory();
		// createDirectories creates any missing parent directories and accepts a directory that
		// already exists.
		Files.createDirectories(downloadDirectory);

		var fileName = sanitizeFileName(image.fileName(), image.imageId());
		fileName = addImageIdSuffix(fileName, image.imageId());
		fileName = useActualImageExtension(fileName, bytes);

		return writeUniqueFile(downloadDirectory, fileName, bytes);
	}

	private Path resolveImageDownloadDirectory() throws IOException {
		return switch (ModConfigs.CLIENT.get().imagesDownloadLocation) {
			case USER_DOWNLOADS -> resolveUserDownloadsDirectory();
			case MODPACK_DIR -> resolveModpackDownloadsDirectory();
		};
	}

	/**
	 * Both failure cases, the lookup throwing or no download directory being known, are logged and
	 * turned into IOException so the caller reports a failed download.
	 */
	private Path resolveUserDownloadsDirectory() throws IOException {
		UserDirectories userDirectories;

		try {
			userDirectories = UserDirectories.get();
		} catch (RuntimeException exception) {
			String error = "Could not locate user downloads directory";
			ChatReworked.LOGGER.error(error, exception);
			throw new IOException(error, exception);
		}

		if (userDirectories.downloadDir == null) {
			String error = "Could not locate user downloads directory";
			ChatReworked.LOGGER.error(error);
			throw new IOException(error);
		}

		return Path.of(userDirectories.downloadDir).toAbsolutePath().normalize();
	}

	/**
	 * Resolves to chatreworked/downloads inside the game directory, absolute and normalized.
	 */
	private Path resolveModpackDownloadsDirectory() {
		return Minecraft.getInstance().gameDirectory.toPath()
				.resolve("chatreworked")
				.resolve("downloads")
				.toAbsolutePath()
				.normalize();
	}

	/**
	 * CREATE_NEW makes the existence check and the file creation one step, so an existing file is
	 * never overwritten. It tries "name.ext", then "name (1).ext", and so on up to "name
	 * (9999).ext".
	 */
	private static Path writeUniqueFile(Path directory, String fileName, byte[] bytes) throws IOException {
		int extensionIndex = fileName.lastIndexOf('.');

		String fileNameWithoutExtension;
		String fileExtension;
		// A dot at the start (".png") or at the end is not treated as an extension marker; the
		// whole name is kept as the base.
		if (extensionIndex > 0 && extensionIndex < fileName.length() - 1) {
			fileNameWithoutExtension = fileName.substring(0, extensionIndex);
			fileExtension = fileName.substring(extensionIndex);
		} else {
			fileNameWithoutExtension = fileName;
			fileExtension = "";
		}

		for (int copyIndex = 0; copyIndex < 10000; copyIndex++) {
			String candidateName = copyIndex == 0
					? fileNameWithoutExtension + fileExtension
					: fileNameWithoutExtension + " (" + copyIndex + ")" + fileExtension;
			Path candidate = directory.resolve(candidateName);

			try {
				Files.write(
						candidate,
						bytes,
						StandardOpenOption.CREATE_NEW,
						StandardOpenOption.WRITE
				);
				return candidate;
			} catch (FileAlreadyExistsException ignored) {
				// Name taken, try the next numbered candidate
			}
		}

		// Reached only if all 10000 candidate names already exist.
		throw new IOException("Could not choose an unused file name");
	}

	/**
	 * Appends the first 8 hex digits of the image id, without dashes, in brackets before the
	 * extension, so images that share a name still get distinct files.
	 */
	private static String addImageIdSuffix(String fileName, UUID imageId) {
		String compactId = imageId.toString().replace("-", "");
		String shortId = compactId.substring(0, Math.min(8, compactId.length()));

		String suffix = " [" + shortId + "]";

		int extensionIndex = fileName.lastIndexOf('.');

		String baseName;
		String extension;

		if (extensionIndex > 0 && extensionIndex < fileName.length() - 1) {
			baseName = fileName.substring(0, extensionIndex);
			extension = fileName.substring(extensionIndex);
		} else {
			baseName = fileName;
			extension = "";
		}

		int maximumLength = 180;
		// The suffix is 11 characters, so a 200-character base with ".png" is cut to 180 - 11 - 4
		// = 165. Math.max(1, ...) keeps at least one character, which lets the result exceed 180
		// when the extension alone is very long.
		int maximumBaseLength = maximumLength - suffix.length() - extension.length();

		if (baseName.length() > maximumBaseLength) {
			baseName = baseName.substring(0, Math.max(1, maximumBaseLength));
		}

		return baseName + suffix + extension;
	}

	/**
	 * Replaces characters that Windows forbids, and control characters, with underscores, then
	 * trims whitespace and trailing dots. "a/b?.png." becomes "a_b_.png", and a name left blank
	 * falls back to one built from the image id.
	 */
	private static String sanitizeFileName(String fileName, UUID imageId) {
		String safeFileName = fileName == null ? "" : fileName;
		safeFileName = safeFileName.replaceAll("[<>:\"/\\\\|?*\\p{Cntrl}]", "_").strip();

		while (safeFileName.endsWith(".")) {
			safeFileName = safeFileName.substring(0, safeFileName.length() - 1).stripTrailing();
		}

		if (safeFileName.isBlank() || safeFileName.equals("..")) {
			safeFileName = "chat-image-" + imageId;
		}

		int extensionIndex = safeFileName.lastIndexOf('.');
		// Only a dot after the first character splits off an extension, so ".hidden" is treated
		// entirely as its base name.
		String baseName = extensionIndex > 0 ? safeFileName.substring(0, extensionIndex) : safeFileName;

		// Reserved Windows device names
		if (baseName.matches("(?i)^(con|prn|aux|nul|com[1-9]|lpt[1-9])$")) {
			// "con.png" becomes "_con.png".
			safeFileName = "_" + safeFileName;
		}

		int maximumLength = 180;
		// Long names keep their extension: a 190-character name ending ".png" keeps its first 176
		// characters and gets ".png" back, for 180 in total.
		if (safeFileName.length() > maximumLength) {
			extensionIndex = safeFileName.lastIndexOf('.');

			if (extensionIndex > 0 && extensionIndex < safeFileName.length() - 1) {
				String extension = safeFileName.substring(extensionIndex);
				int baseLength = Math.max(1, maximumLength - extension.length());
				safeFileName = safeFileName.substring(0, baseLength) + extension;
			} else {
				safeFileName = safeFileName.substring(0, maximumLength);
			}
		}

		return safeFileName;
	}

	/**
	 * Replaces the extension with the one detected from the bytes, or appends it when there is
	 * none; unrecognised bytes leave the name unchanged.
	 */
	private static String useActualImageExtension(String fileName, byte[] bytes) {
		String actualExtension = detectImageExtension(bytes);

		if (actualExtension.isEmpty()) {
			return fileName;
		}

		int extensionIndex = fileName.lastIndexOf('.');
		String baseName = extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName;

		return baseName + "." + actualExtension;
	}

	private static String detectImageExtension(byte[] bytes) {
		if (ImageUtil.isPng(bytes)) {
			return "png";
		}

		if (ImageUtil.isJpeg(bytes)) {
			return "jpg";
		}

		return "";
	}

	/**
	 * Restarts the countdown and replaces any status still showing.
	 */
	private void showDownloadStatus(Component status, int color) {
		this.downloadStatus = status;
		this.downloadStatusColor = color;
		this.downloadStatusTicks = downloadStatusDurationTicks;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// While the popup is open, every left click is consumed, so the popup closes only through
		// Cancel, a confirmed download or Escape.
		if (button == 0 && this.downloadConfirmationOpen) {
			if (this.confirmDownloadButton != null && this.confirmDownloadButton.contains(mouseX, mouseY)) {
				// A click on a disabled confirm button is still consumed but does nothing.
				if (this.confirmDownloadButton.enabled()) {
					closeDownloadConfirmation();
					downloadCurrentImage();
				}

				return true;
			}

			if (this.cancelDownloadButton != null && this.cancelDownloadButton.contains(mouseX, mouseY)) {
				closeDownloadConfirmation();
				return true;
			}

			return true;
		}

		// Left clicks on the viewer's buttons are checked in the order close, download, previous,
		// next; anything else goes to Screen.
		if (button == 0) {
			if (this.closeButton != null && this.closeButton.contains(mouseX, mouseY)) {
				onClose();
				return true;
			}

			if (this.downloadButton != null && this.downloadButton.contains(mouseX, mouseY)) {
				openDownloadConfirmation();
				return true;
			}

			if (this.previousButton != null && this.previousButton.contains(mouseX, mouseY)) {
				if (this.previousButton.enabled()) {
					previousImage();
				}

				return true;
			}

			if (this.nextButton != null && this.nextButton.contains(mouseX, mouseY)) {
				if (this.nextButton.enabled()) {
					nextImage();
				}

				return true;
			}
		}

		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (this.downloadConfirmationOpen) {
			// Escape closes only the popup, so Screen's default close-on-Escape is not reached while
			// the popup is open.
			if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
				closeDownloadConfirmation();
				return true;
			}

			// Enter and keypad Enter confirm only when the confirm button from the last render was
			// enabled.
			if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
				if (this.confirmDownloadButton != null && this.confirmDownloadButton.enabled()) {
					closeDownloadConfirmation();
					downloadCurrentImage();
				}

				return true;
			}

			// Every other key is swallowed while the popup is open.
			return true;
		}

		// Unlike the side buttons, the arrow keys also work with a single image, which just reloads
		// the same one.
		if (keyCode == GLFW.GLFW_KEY_LEFT) {
			previousImage();
			return true;
		}

		if (keyCode == GLFW.GLFW_KEY_RIGHT) {
			nextImage();
			return true;
		}

		// Other keys, including Escape when no popup is open, get Screen's default handling.
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public void onClose() {
		Minecraft.getInstance().setScreen(this.parent);
	}

	@Override
	public void removed() {
		closeTexture();
	}

	/**
	 * Releases the texture if one exists and resets every texture field, so updateTexture treats
	 * the next image as not loaded. A second call only resets fields that are already cleared.
	 */
	private void closeTexture() {
		if (this.textureLocation != null) {
			Minecraft.getInstance().getTextureManager().release(this.textureLocation);
		}

		this.textureLocation = null;
		this.loadedImageId = null;
		this.loadedFull = false;
		this.textureWidth = 0;
		this.textureHeight = 0;
	}

	/**
	 * Keeps the start and the end of the text around "...", splitting the remaining pixel budget
	 * between them. With maxWidth 100 and a 9-pixel ellipsis, the prefix gets 45 pixels and the
	 * suffix 46. It returns an empty string when even the ellipsis does not fit.
	 */
	private String shortenMiddle(String text, int maxWidth) {
		if (font.width(text) <= maxWidth) {
			return text;
		}

		String ellipsis = "...";
		int ellipsisWidth = font.width(ellipsis);
		if (ellipsisWidth >= maxWidth) {
			return "";
		}

		int remaining = maxWidth - ellipsisWidth;
		int prefixWidth = remaining / 2;
		int suffixWidth = remaining - prefixWidth;

		String prefix = font.plainSubstrByWidth(text, prefixWidth);
		// The true flag takes the substring from the end of the text.
		String suffix = font.plainSubstrByWidth(text, suffixWidth, true);

		return prefix + ellipsis + suffix;
	}

	/**
	 * Holds one render's bounds and enabled state for a button, used both to draw it and to
	 * hit-test clicks. The bounds are half-open: x 18 with width 24 covers 18 up to, but not
	 * including, 42.
	 */
	private record ViewerButton(int x, int y, int width, int height, Component label, boolean enabled) {
		private boolean contains(double mouseX, double mouseY) {
			return mouseX >= this.x
					&& mouseX < this.x + this.width
					&& mouseY >= this.y
					&& mouseY < this.y + this.height;
		}

		private void render(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
			// Disabled buttons never show a hover highlight.
			boolean hovered = this.enabled && contains(mouseX, mouseY);

			int background = hovered ? 0xD0404040 : 0xC0000000;
			int outline = hovered ? 0x80FFFFFF : 0x40FFFFFF;
			int textColor = this.enabled ? 0xFFFFFFFF : 0xFF777777;

			graphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, background);
			graphics.renderOutline(this.x, this.y, this.width, this.height, outline);
			// The extra pixel nudges the label slightly below the exact vertical centre.
			graphics.drawCenteredString(
					font,
					this.label,
					this.x + this.width / 2,
					this.y + 1 + (this.height - font.lineHeight) / 2,
					textColor
			);
		}
	}
}
