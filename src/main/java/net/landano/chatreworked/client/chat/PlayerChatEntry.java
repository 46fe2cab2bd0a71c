/*
 * Turns one player chat message into wrapped, styled text lines for the chat panel, and decides on
 * receipt whether the message pings the local player. receive() is called once when the message
 * arrives: it snapshots the sender's team and scans for mentions. measure(), render() and
 * styleAt() all call updateCache() first, which builds the message component and splits it into
 * lines. That component comes from the server-supplied name/message format, a small markdown
 * parser, URL and mention detection, and emoji hover names. The cached lines are the state these
 * methods share, and setMessage() or invalidateCache() must run before a changed message can show.
 */
package net.landano.chatreworked.client.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.landano.chatreworked.client.chat.emoji.EmojiCatalog;
import net.landano.chatreworked.client.chat.emoji.EmojiEntry;
import net.landano.chatreworked.client.compat.chatheads.ChatHeadsCompat;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.jetbrains.annotations.Nullable;

/**
 * A chat entry whose height and hit-testing both rest on the same cached line list, so measure(),
 * render() and styleAt() must be given the same width to agree with each other.
 */
public final class PlayerChatEntry implements ChatEntry {
    /**
     * Tick the entry was created with, returned unchanged by tick().
     */
    private final int tick;
    private CustomPlayerChatMessage message;
    /**
     * -1 means no layout has been built yet. No real width or head width equals -1, so the first
     * updateCache() call always rebuilds.
     */
    private int cachedWidth = -1;
    private int cachedHeadWidth = -1;
    /**
     * Empty until the first updateCache(), so measure() before any layout returns just the reply
     * strip height, or 0.
     */
    private List<FormattedCharSequence> cachedLines = List.of();
    /**
     * Team decoration captured by cacheTeamInfo(). It stays null when the sender has no team or no
     * level is loaded.
     */
    @Nullable
    private CachedPlayerTeam cachedPlayerTeam = null;

    /**
     * Height in pixels of the reply strip drawn above the message lines. measure(), render(),
     * styleAt() and clickTargetAt() all use it to split the entry vertically.
     */
    private static final int REPLY_HEIGHT = 7;
    private static final int REPLY_LEFT_OFFSET = 6;
    private static final int REPLY_TEXT_TOP_PADDING = 1;
    /**
     * Scale of the reply preview text. render() divides the width by it so the scaled text still
     * fits the unscaled space.
     */
    private static final float REPLY_SCALE = 0.75F;
    private static final Pattern MENTION_PATTERN = Pattern.compile("(?<![A-Za-z0-9_])@([A-Za-z0-9_]{3,16})(?![A-Za-z0-9_])");
    private static final Pattern URL_PATTERN = Pattern.compile("(?i)https?://[^\\s<>\"]+");
    /**
     * Built once at class initialisation, so the emoji catalog must already be usable when this
     * class loads.
     */
    private static final Map<String, String> EMOJI_NAMES = createEmojiNames();
    private static final int PLAYER_NAME_COLOR = 0xAAAAAA;
    private static final int URL_COLOR = 0x55AAFF;
    private static final int MENTION_COLOR = 0x0055FF;
    private static final int SELF_MENTION_COLOR = 0x55FFFF;

    public PlayerChatEntry(int tick, CustomPlayerChatMessage message) {
        this.tick = tick;
        this.message = message;
    }

    /**
     * Replaces any earlier snapshot. The reset to null comes first, so a sender who has left their
     * team, or a missing level, leaves no stale prefix.
     */
    private void cacheTeamInfo() {
        Minecraft mc = Minecraft.getInstance();
        cachedPlayerTeam = null;
        if (mc.level == null) return;

        Scoreboard scoreboard = mc.level.getScoreboard();
        PlayerTeam team = scoreboard.getPlayersTeam(message.ownerUsername());

        if (team == null) return;

        // Prefix and suffix are copied, so the entry keeps the decoration it had at receipt.
        cachedPlayerTeam = new CachedPlayerTeam(team.getPlayerPrefix().copy(), team.getPlayerSuffix().copy(), team.getColor());
    }

    public CustomPlayerChatMessage message() {
        return message;
    }

    /**
     * Clears the layout because the text may change length. Team data is kept from the last
     * receive().
     */
    public void setMessage(CustomPlayerChatMessage message) {
        this.message = message;
        invalidateCache();
    }

    /**
     * Forces the next updateCache() to re-split the text. Needed whenever something outside width
     * and head width changes the component.
     */
    public void invalidateCache() {
        cachedWidth = -1;
        cachedHeadWidth = -1;
        cachedLines = List.of();
    }

    /**
     * Called when the message arrives. It pings at most once per message, at the first qualifying
     * mention, and never for messages sent by the local player.
     */
    public void receive() {
        cacheTeamInfo();

        String content = message.content();
        Matcher matcher = MENTION_PATTERN.matcher(content);
        while (matcher.find()) {
            String mentionedName = matcher.group(1);
            LocalPlayer player = Minecraft.getInstance().player;
            // With no local player there is no one to ping, so the whole scan stops.
            if (player == null) return;

            // A mention qualifies if it names the local user and that name is in the connection's
            // online list, or if it is @everyone (any case) and the message is allowed to use it.
            // In both cases the sender's UUID must differ from the local player's.
            if ((isValidOnlinePlayerName(mentionedName) && isCurrentPlayerName(mentionedName) ||
                    mentionedName.equalsIgnoreCase("everyone") && message.canAtEveryone()) &&
                            !message.owner().equals(player.getUUID())) {
                ping();
                return;
            }
        }
    }

    /**
     * The sound depends on client config, but scrolling the chat to this message happens on every
     * ping.
     */
    private void ping() {
        if (ModConfigs.CLIENT.get().playMentionedPingSound) Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8F, 0.3F));
        PixelChatRenderer.scrollToMessage(message.id());
    }

    @Override
    public int tick() {
        return tick;
    }

    /**
     * Total height is the wrapped line count times the metric line height, plus the reply strip.
     * For example 3 lines with a line height of 9 and a reply give 3*9+7 = 34.
     */
    @Override
    public int measure(Font font, int width) {
        updateCache(font, width);
        Minecraft minecraft = Minecraft.getInstance();

        VanillaChatMetrics metrics = new VanillaChatMetrics(minecraft);

        int height = cachedLines.size() * metrics.lineHeight;

        if (message.replyingTo().isPresent()) height += REPLY_HEIGHT;

        return height;
    }

    public String copyText() {
        return message.content();
    }

    /**
     * False when no local player exists, so nothing counts as own message outside a world.
     */
    public boolean isOwnMessage() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.getUUID().equals(message.owner());
    }

    /**
     * Rebuilds a component tree in one colour without click or hover actions, so a reply preview
     * cannot open links or show tooltips. Siblings are handled recursively so nested parts are
     * tinted too.
     */
    private static MutableComponent tintComponentForPreview(Component original, int color) {
        // plainCopy() takes only the contents; style and siblings are added back below.
        MutableComponent copy = original.plainCopy();
        Style style = original.getStyle().withColor(color).withClickEvent(null).withHoverEvent(null);
        copy.setStyle(style);

        for (Component sibling : original.getSiblings()) copy.append(tintComponentForPreview(sibling, color));

        return copy;
    }

    /**
     * The preview is built from the replied message's plain string, shortened to 60 characters,
     * behind a "▶ " marker. A reply to a message missing from the store shows the "unknown" text
     * instead.
     */
    private Component replyPreviewComponent(boolean hovered) {
        if (message.replyingTo().isEmpty()) return Component.empty();

        // Brighter grey while the pointer is over the reply strip, as a hover cue for the click
        // handled in clickTargetAt().
        int color = hovered ? 0xD0D0D0 : 0x777777;

        return ClientUnifiedChatStore.findPlayerMessage(message.replyingTo().get())
                .map(repliedTo -> {
                    MutableComponent component = Component.empty();

                    component.append(Component.literal("\u25B6 ").withStyle(style -> style.withColor(color)));
                    Component repliedMessageComponent = asPlayerMessageComponent(repliedTo, false);
                    component.append(tintComponentForPreview(Component.literal(shorten(repliedMessageComponent.getString())), color));

                    return component;
                })
                .orElseGet(() -> Component.translatable("gui.chatreworked.unknown").withStyle(style -> style.withColor(color)));
    }

    /**
     * Returns 0 to mean "draw no highlight". Otherwise a blue overlay whose alpha scales with both
     * strength and the message alpha: strength 1 at alpha 255 gives 90, so 0x5A5555FF. Strength
     * 0.5 at alpha 128 gives (int)22.6 = 22.
     */
    private static int highlightColor(int messageAlpha, float strength) {
        if (strength <= 0.0F) return 0;

        int highlightAlpha = (int)(90.0F * strength * (messageAlpha / 255.0F));
        return highlightAlpha << 24 | 0x5555FF;
    }

    /**
     * Draws the reply strip, if any, then each cached line with the optional chat head on the
     * first. hover is non-null when the pointer is over this entry, and its localY is measured
     * from the entry top.
     */
    @Override
    public void render(ChatRenderContext context, GuiGraphics g, int x, int y, int width, int alpha, @Nullable ChatEntryHover hover, float highlightStrength) {
        updateCache(context.font(), width);
        VanillaChatMetrics metrics = context.metrics();
        boolean hasReply = message.replyingTo().isPresent();

        boolean entryHovered = hover != null;

        // Only the top REPLY_HEIGHT pixels count as the reply strip, matching the test in
        // clickTargetAt().
        boolean replyHovered = entryHovered && hasReply && hover.localY() >= 0.0D && hover.localY() < REPLY_HEIGHT;

        // Keeps RGB white and puts the fade alpha in the top byte.
        int textColor = 0x00FFFFFF | alpha << 24;
        double backgroundOpacity = context.minecraft().options.textBackgroundOpacity().get();
        int backgroundAlpha = (int)(alpha * backgroundOpacity);

        // Hovering darkens the background by 60 alpha, capped at 255 so the byte cannot overflow
        // into the sign bit.
        if (entryHovered) backgroundAlpha = Math.min(255, backgroundAlpha + 60);

        int backgroundColor = backgroundAlpha << 24;
        int highlightColor = highlightColor(alpha, highlightStrength);
        int cursorY = y;

        // With a reply the background is one fill over the whole entry, including the strip.
        // Without one it is drawn per row in the loop below.
        if (hasReply) {
            int entryHeight = measure(context.font(), width);
            g.fill(x + metrics.backgroundLeft, y, x + width + metrics.backgroundRightExtra, y + entryHeight, backgroundColor);
            if (highlightColor != 0) g.fill(x + metrics.backgroundLeft, y, x + width + metrics.backgroundRightExtra, y + entryHeight, highlightColor);

            int replyTop = cursorY;
            Component preview = replyPreviewComponent(replyHovered);
            // Width available before scaling, divided by the scale. A width of 200 gives
            // (200-6)/0.75 = 258.67, floored to 258, and only the first wrapped line of the
            // preview is drawn.
            int availableScaledWidth = Mth.floor((width - REPLY_LEFT_OFFSET) / REPLY_SCALE);
            FormattedCharSequence previewLine = context.font().split(preview, availableScaledWidth).stream()
                    .findFirst()
                    .orElse(FormattedCharSequence.EMPTY);
            // With a font line height of 9 this is ceil(6.75) = 7. Then (7-1-7)/2 truncates to 0,
            // so the preview sits 1 pixel below the strip top.
            int scaledTextHeight = Mth.ceil(context.font().lineHeight * REPLY_SCALE);
            // Vertically centre the scaled preview in the space below the top padding
            int previewY = replyTop + REPLY_TEXT_TOP_PADDING + Math.max(0, (REPLY_HEIGHT - REPLY_TEXT_TOP_PADDING - scaledTextHeight) / 2);

            g.pose().pushPose();
            g.pose().translate(x + REPLY_LEFT_OFFSET, previewY, 0.0F);
            g.pose().scale(REPLY_SCALE, REPLY_SCALE, 1.0F);
            g.drawString(context.font(), previewLine, 0, 0, 0xFFFFFF | alpha << 24);
            g.pose().popPose();

            cursorY += REPLY_HEIGHT;
        }

        // Read again here instead of from the cache, and text is shifted right by this amount, the
        // same offset updateCache() removed from the wrap width.
        int headWidth = ChatHeadsCompat.headWidth(message.owner());

        for (int i = 0; i < cachedLines.size(); i++) {
            int rowTop = cursorY + i * metrics.lineHeight;
            int rowBottom = rowTop + metrics.lineHeight;
            int textY = rowBottom + metrics.textYOffset;

            if (!hasReply) {
                g.fill(x + metrics.backgroundLeft, rowTop, x + width + metrics.backgroundRightExtra, rowBottom, backgroundColor);
                if (highlightColor != 0) g.fill(x + metrics.backgroundLeft, rowTop, x + width + metrics.backgroundRightExtra, rowBottom, highlightColor);
            }
            // Only the first row carries the head, and its alpha follows the message fade.
            if (i == 0 && headWidth > 0) ChatHeadsCompat.renderHead(g, message.owner(), x, textY, alpha / 255.0F);
            g.drawString(context.font(), cachedLines.get(i), x + headWidth, textY, textColor);
        }
    }

    /**
     * Maps a point inside the entry to the text style under it, for hover and click handling. It
     * returns null over the reply strip, left of the text start, or outside the lines.
     */
    @Override
    @Nullable
    public Style styleAt(ChatRenderContext context, double localX, double localY, int width) {
        updateCache(context.font(), width);

        if (message.replyingTo().isPresent()) {
            // The reply strip has no text styles; its click is served by clickTargetAt() instead.
            if (localY >= 0.0D && localY < REPLY_HEIGHT) return null;
            localY -= REPLY_HEIGHT;
        }

        if (localY < 0.0D) return null;

        int line = Mth.floor(localY / context.metrics().lineHeight);
        if (line < 0 || line >= cachedLines.size()) return null;

        int headWidth = ChatHeadsCompat.headWidth(message.owner());

        // Undoes the head offset render() applied so the width lookup lines up with the drawn
        // glyphs.
        double textX = localX - headWidth;
        if (textX < 0.0D) return null;

        return context.font().getSplitter().componentStyleAtWidth(cachedLines.get(line), Mth.floor(textX));
    }

    /**
     * Only the reply strip is clickable here. The returned action scrolls the renderer to the
     * replied message and reports true to its caller.
     */
    @Override
    @Nullable
    public ChatClickTarget clickTargetAt(ChatRenderContext context, double localX, double localY, int width) {
        if (message.replyingTo().isEmpty() || localY < 0.0D || localY >= REPLY_HEIGHT) return null;

        UUID target = message.replyingTo().get();

        return renderer -> {
            renderer.scrollToMessageHere(target);
            return true;
        };
    }

    /**
     * Rebuilds the lines only when the width or head width changes. Anything else that alters the
     * text needs invalidateCache() first.
     */
    private void updateCache(Font font, int width) {
        int headWidth = ChatHeadsCompat.headWidth(message.owner());
        if (cachedWidth == width && cachedHeadWidth == headWidth) return;

        cachedWidth = width;
        cachedHeadWidth = headWidth;

        // Clamped to at least 1 so a head wider than the panel still gives the splitter a positive
        // width.
        int textWidth = Math.max(1, width - headWidth);
        cachedLines = font.split(asComponent(), textWidth);
    }

    private Component asComponent() {
        return asPlayerMessageComponent(message, true, cachedPlayerTeam);
    }

    /**
     * A team colour replaces the colour from the format, except RESET, which means the team has no
     * colour. Clicking the name always suggests a private message command to that player.
     */
    private static Style playerNameStyle(Style formatStyle, String playerName, @Nullable CachedPlayerTeam team) {
        Style style = formatStyle;

        if (team != null && team.color != ChatFormatting.RESET) style = style.withColor(team.color);

        return style.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tell " + playerName + " "));
    }

    /**
     * Case-insensitive check against the connection's online player list. With no connection
     * nobody counts as online.
     */
    private static boolean isValidOnlinePlayerName(String name) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null) return false;

        return minecraft.getConnection().getOnlinePlayers().stream()
                .anyMatch(playerInfo -> playerInfo.getProfile().getName().equalsIgnoreCase(name));
    }

    /**
     * Compares with the logged-in user name, ignoring case like the mention pattern allows.
     */
    private static boolean isCurrentPlayerName(String name) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.getUser().getName().equalsIgnoreCase(name);
    }

    private static Component messageContentComponent(String content, boolean canAtEveryone) {
        MutableComponent component = Component.empty();
        appendMarkdown(component, content, 0, content.length(), Style.EMPTY, canAtEveryone);
        return component;
    }

    // Markdown
    private static void appendMarkdown(MutableComponent component,
                                       String content,
                                       int start,
                                       int end,
                                       Style style,
                                       boolean canAtEveryone) {
        // Scans for the earliest opening marker that has a closing match. Text before it is
        // flushed in the current style, and the inner range is parsed recursively with the
        // marker's style added. Unclosed markers stay as plain text.
        int plainTextStart = start;
        int index = start;

        while (index < end) {
            MarkdownDelimiter delimiter = markdownDelimiterAt(content, index, start, end);
            if (delimiter == null) {
                index++;
                continue;
            }

            int markerLength = delimiter.marker().length();
            int closingIndex = findClosingDelimiter(content, delimiter, index + markerLength, start, end);
            // No closing marker, or nothing between the markers as in "****": the marker is
            // skipped but stays part of the pending plain text.
            if (closingIndex < 0 || closingIndex == index + markerLength) {
                index += markerLength;
                continue;
            }

            if (index > plainTextStart) {
                appendTextWithMentions(component, content.substring(plainTextStart, index), style, canAtEveryone);
            }

            // Recursion keeps nested markup working: "**a *b***" makes "a " bold and "b" bold
            // italic.
            appendMarkdown(component, content, index + markerLength, closingIndex, delimiter.apply(style), canAtEveryone);

            index = closingIndex + markerLength;
            plainTextStart = index;
        }

        // Flushes whatever follows the last closed marker, or the whole range if none closed.
        if (plainTextStart < end) appendTextWithMentions(component, content.substring(plainTextStart, end), style, canAtEveryone);
    }

    /**
     * Splits text into URL and non-URL parts. URLs become underlined links, and everything else,
     * including punctuation trimmed off a URL, goes on to mention handling.
     */
    private static void appendTextWithMentions(MutableComponent component, String text, Style baseStyle, boolean canAtEveryone) {
        Matcher urlMatcher = URL_PATTERN.matcher(text);
        int lastEnd = 0;

        while (urlMatcher.find()) {
            if (urlMatcher.start() > lastEnd) appendTextWithMentionsOnly(component, text.substring(lastEnd, urlMatcher.start()), baseStyle, canAtEveryone);

            int urlEnd = trimUrlEnd(text, urlMatcher.start(), urlMatcher.end());
            String url = text.substring(urlMatcher.start(), urlEnd);

            Style urlStyle = baseStyle
                    .withColor(URL_COLOR)
                    .withUnderlined(true)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
            appendStyledLiteral(component, url, urlStyle);

            if (urlEnd < urlMatcher.end()) appendTextWithMentionsOnly(component, text.substring(urlEnd, urlMatcher.end()), baseStyle, canAtEveryone);

            lastEnd = urlMatcher.end();
        }

        if (lastEnd < text.length()) appendTextWithMentionsOnly(component, text.substring(lastEnd), baseStyle, canAtEveryone);
    }

    private static void appendTextWithMentionsOnly(MutableComponent component, String text, Style baseStyle, boolean canAtEveryone) {
        Matcher matcher = MENTION_PATTERN.matcher(text);
        int lastEnd = 0;

        while (matcher.find()) {
            if (matcher.start() > lastEnd) appendStyledLiteral(component, text.substring(lastEnd, matcher.start()), baseStyle);

            String mentionedName = matcher.group(1);
            String mentionText = matcher.group();
            // "everyone" in any case becomes a broadcast mention, as it pings in receive(), but only
            // when the message allows it. Other names must belong to a player currently online.
            boolean atEveryone = mentionedName.equalsIgnoreCase("everyone") && canAtEveryone;

            if (!isValidOnlinePlayerName(mentionedName) && !atEveryone) {
                appendStyledLiteral(component, mentionText, baseStyle);
            } else {
                // Mentions of the local user and @everyone share the brighter colour. @everyone
                // suggests "/tell @a " rather than a player name.
                int color = isCurrentPlayerName(mentionedName) || atEveryone ? SELF_MENTION_COLOR : MENTION_COLOR;
                Style mentionStyle = baseStyle
                        .withColor(color)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tell " + (atEveryone ? "@a" : mentionedName) + " "));
                appendStyledLiteral(component, mentionText, mentionStyle);
            }

            lastEnd = matcher.end();
        }

        if (lastEnd < text.length()) appendStyledLiteral(component, text.substring(lastEnd), baseStyle);
    }

    private static int trimUrlEnd(String text, int start, int end) {
        int trimmedEnd = end;

        while (trimmedEnd > start) {
            char lastCharacter = text.charAt(trimmedEnd - 1);
            if (".,!?;:".indexOf(lastCharacter) >= 0) {
                trimmedEnd--;
                continue;
            }

            if (lastCharacter == ')' && hasUnmatchedClosingCharacter(text, start, trimmedEnd, '(', ')')) {
                trimmedEnd--;
                continue;
            }

            if (lastCharacter == ']' && hasUnmatchedClosingCharacter(text, start, trimmedEnd, '[', ']')) {
                trimmedEnd--;
                continue;
            }

            if (lastCharacter == '}' && hasUnmatchedClosingCharacter(text, start, trimmedEnd, '{', '}')) {
                trimmedEnd--;
                continue;
            }

            break;
        }

        return trimmedEnd;
    }

    /**
     * Counts openings minus closings over [start, end). A negative result means at least one more
     * closing than opening character.
     */
    private static boolean hasUnmatchedClosingCharacter(String text, int start, int end, char openingCharacter, char closingCharacter) {
        int balance = 0;
        for (int index = start; index < end; index++) {
            char character = text.charAt(index);
            if (character == openingCharacter) {
                balance++;
            } else if (character == closingCharacter) {
                balance--;
            }
        }
        return balance < 0;
    }

    /**
     * Walks by code point so surrogate pairs are never split. Each catalog emoji, with its
     * variation selectors, becomes its own segment carrying a hover tooltip with the emoji name,
     * and other text stays in as few literals as possible.
     */
    private static void appendStyledLiteral(MutableComponent component, String text, Style style) {
        if (text.isEmpty()) return;

        int plainTextStart = 0;
        int index = 0;
        while (index < text.length()) {
            EmojiMatch emojiMatch = emojiMatchAt(text, index);
            if (emojiMatch == null) {
                index += Character.charCount(text.codePointAt(index));
                continue;
            }

            if (index > plainTextStart) component.append(Component.literal(text.substring(plainTextStart, index)).setStyle(style));

            Style emojiStyle = style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(emojiMatch.name())));
            component.append(Component.literal(text.substring(index, emojiMatch.endIndex())).setStyle(emojiStyle));
            index = emojiMatch.endIndex();
            plainTextStart = index;
        }

        if (plainTextStart < text.length()) component.append(Component.literal(text.substring(plainTextStart)).setStyle(style));
    }

    /**
     * Keys are the catalog values with variation selectors removed, so text with or without them
     * matches. For duplicate values the first catalog entry's name wins, values that become empty
     * are skipped, and the returned map cannot be modified.
     */
    private static Map<String, String> createEmojiNames() {
        Map<String, String> emojiNames = new HashMap<>();
        for (EmojiEntry entry : EmojiCatalog.getEntries()) {
            String normalizedValue = normalizeEmojiValue(entry.value());
            if (!normalizedValue.isEmpty()) emojiNames.putIfAbsent(normalizedValue, entry.name());
        }
        return Map.copyOf(emojiNames);
    }

    /**
     * Looks up the single code point at startIndex. On a hit it extends the match over any
     * following U+FE0E or U+FE0F selectors, so they stay inside the tooltip segment. It returns
     * null for non-emoji.
     */
    @Nullable
    private static EmojiMatch emojiMatchAt(String text, int startIndex) {
        int codePoint = text.codePointAt(startIndex);
        int endIndex = startIndex + Character.charCount(codePoint);
        String emojiValue = new String(Character.toChars(codePoint));

        String emojiName = EMOJI_NAMES.get(emojiValue);
        if (emojiName == null) return null;

        while (endIndex < text.length()) {
            int nextCodePoint = text.codePointAt(endIndex);
            if (nextCodePoint != 0xFE0E && nextCodePoint != 0xFE0F) break;
            endIndex += Character.charCount(nextCodePoint);
        }

        return new EmojiMatch(endIndex, emojiName);
    }

    /**
     * Drops the text and emoji variation selectors so catalog values line up with the lookup key
     * built in emojiMatchAt().
     */
    private static String normalizeEmojiValue(String emojiValue) {
        StringBuilder normalized = new StringBuilder();
        emojiValue.codePoints()
                .filter(codePoint -> codePoint != 0xFE0E && codePoint != 0xFE0F)
                .forEach(normalized::appendCodePoint);
        return normalized.toString();
    }

    private record EmojiMatch(int endIndex, String name) {}

    /**
     * Order sets priority: double markers are tried before a single asterisk, so "**" is never
     * read as two italic markers.
     */
    @Nullable
    private static MarkdownDelimiter markdownDelimiterAt(String content, int index, int rangeStart, int rangeEnd) {
        if (matchesMarker(content, index, rangeEnd, "**")) return MarkdownDelimiter.BOLD;
        if (matchesMarker(content, index, rangeEnd, "__")) return MarkdownDelimiter.UNDERLINE;
        if (matchesMarker(content, index, rangeEnd, "~~")) return MarkdownDelimiter.STRIKETHROUGH;
        if (isSingleAsterisk(content, index, rangeStart, rangeEnd)) return MarkdownDelimiter.ITALIC;
        return null;
    }

    /**
     * Searches forward for the matching closer within the range. Returns -1 if none exists before
     * rangeEnd.
     */
    private static int findClosingDelimiter(String content,
                                            MarkdownDelimiter delimiter,
                                            int fromIndex,
                                            int rangeStart,
                                            int rangeEnd) {
        for (int index = fromIndex; index < rangeEnd; index++) {
            // Lets "***x***" close bold on the last two asterisks. Scanning from 2, index 4 starts
            // "***", so the closer is 5, and the inner range "*x*" becomes italic.
            if (delimiter == MarkdownDelimiter.BOLD && matchesMarker(content, index, rangeEnd, "***")) return index + 1;

            if (delimiter.matches(content, index, rangeStart, rangeEnd)) return index;
        }
        return -1;
    }

    /**
     * Requires the whole marker to fit before rangeEnd, so a marker cannot straddle the end of a
     * nested range.
     */
    private static boolean matchesMarker(String content, int index, int rangeEnd, String marker) {
        return index >= 0 && index + marker.length() <= rangeEnd && content.startsWith(marker, index);
    }

    /**
     * A single asterisk has no asterisk next to it inside the range. Neighbours outside the range
     * are ignored, which is why the inner "*x*" of "***x***" still counts as italic.
     */
    private static boolean isSingleAsterisk(String content, int index, int rangeStart, int rangeEnd) {
        if (index < rangeStart || index >= rangeEnd || content.charAt(index) != '*') return false;

        boolean hasAsteriskBefore = index > rangeStart && content.charAt(index - 1) == '*';
        boolean hasAsteriskAfter = index + 1 < rangeEnd && content.charAt(index + 1) == '*';
        return !hasAsteriskBefore && !hasAsteriskAfter;
    }

    /**
     * Each constant pairs its marker with the style flag it adds. Styles stack as the parser
     * recurses, so nested markers combine.
     */
    private enum MarkdownDelimiter {
        BOLD("**") {
            @Override
            Style apply(Style style) {
                return style.withBold(true);
            }
        },
        ITALIC("*") {
            @Override
            Style apply(Style style) {
                return style.withItalic(true);
            }
        },
        UNDERLINE("__") {
            @Override
            Style apply(Style style) {
                return style.withUnderlined(true);
            }
        },
        STRIKETHROUGH("~~") {
            @Override
            Style apply(Style style) {
                return style.withStrikethrough(true);
            }
        };

        private final String marker;

        MarkdownDelimiter(String marker) {
            this.marker = marker;
        }

        String marker() {
            return marker;
        }

        /**
         * Italic needs the isolation check; the other markers just need their exact text in range.
         */
        boolean matches(String content, int index, int rangeStart, int rangeEnd) {
            if (this == ITALIC) return isSingleAsterisk(content, index, rangeStart, rangeEnd);
            return matchesMarker(content, index, rangeEnd, marker);
        }

        abstract Style apply(Style style);
    }

    /**
     * Without a team argument there is no prefix, suffix or team colour. The reply preview uses
     * this form.
     */
    private static Component asPlayerMessageComponent(CustomPlayerChatMessage message, boolean includeClickEvents) {
        return asPlayerMessageComponent(message, includeClickEvents, null);
    }

    /**
     * Builds the full line: the body first, then the server format with {name} and {message}
     * filled in.
     */
    private static Component asPlayerMessageComponent(CustomPlayerChatMessage message, boolean includeClickEvents, @Nullable CachedPlayerTeam team) {
        String playerName = message.ownerUsername();
        Component messageComponent = messageBodyComponent(message, includeClickEvents);

        // Falls back to a grey "{name}: {message}" and stores it in the shared holder, so later
        // calls reuse it until something else replaces it.
        if (ClientServerChatConfigHolder.playerMessageFormat == null) {
            ClientServerChatConfigHolder.playerMessageFormat = ChatFormatting.GRAY + "{name}: {message}";
        }

        return applyMessageFormat(ClientServerChatConfigHolder.playerMessageFormat, playerName, messageComponent, team);
    }

    /**
     * Appends the parsed content, then an image count, an edited marker and a deleted-images note
     * as they apply. Each is separated by a space only when content or images come before it.
     */
    private static Component messageBodyComponent(CustomPlayerChatMessage message, boolean includeClickEvents) {
        MutableComponent component = Component.empty();
        component.append(messageContentComponent(message.content(), message.canAtEveryone()));

        // Picks the singular or plural key by count and passes the count as the argument.
        if (message.images() > 0) {
            if (!message.content().isEmpty()) component.append(" ");
            MutableComponent imageComponent = Component.translatable(
                    message.images() == 1 ? "gui.chatreworked.message_image" : "gui.chatreworked.message_images",
                    message.images()
            );
            component.append(imageComponent.withStyle(style -> {
                style = style.withUnderlined(true).withColor(0xAAAAFF);
                // Left out for reply previews so only the full entry can open the images command
                // for this message id.
                if (includeClickEvents) style = style.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/chatreworked_images " + message.id()));
                return style;
            }));
        }

        if (message.edited()) {
            if (!message.content().isEmpty() || message.images() > 0) component.append(" ");
            component.append(Component.translatable("gui.chatreworked.edited")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }

        // Marks messages whose images are listed in the store's quittingDeletedImages set.
        if (ClientUnifiedChatStore.quittingDeletedImages.contains(message.id())) {
            if (!message.content().isEmpty() || message.images() > 0) component.append(" ");
            component.append(Component.translatable("gui.chatreworked.images_deleted_after_quit")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }

        return component;
    }

    /**
     * Copies the format left to right, replacing each {name} or {message} at its earliest
     * position. Legacy § codes in the literal parts carry their style forward, so the name takes
     * the style active before it. For "§7{name}: {message}" the name and ": " are grey, and the
     * body, appended in its own styles, is not.
     */
    private static Component applyMessageFormat(String format, String playerName, Component messageComponent, @Nullable CachedPlayerTeam team) {
        MutableComponent result = Component.empty();
        Style formatStyle = Style.EMPTY;
        int index = 0;

        while (index < format.length()) {
            // Both searches restart from index each pass, so a placeholder can appear more than
            // once and each copy is filled.
            int nameIndex = format.indexOf("{name}", index);
            int messageIndex = format.indexOf("{message}", index);

            if (nameIndex < 0 && messageIndex < 0) {
                formatStyle = appendLegacyFormattedText(result, format.substring(index), formatStyle);
                break;
            }

            final int nextIndex;
            final String variable;
            // When both placeholders remain, the one that appears first wins.
            if (nameIndex >= 0 && (messageIndex < 0 || nameIndex < messageIndex)) {
                nextIndex = nameIndex;
                variable = "{name}";
            } else {
                nextIndex = messageIndex;
                variable = "{message}";
            }

            // The returned style carries into the next placeholder and literal, so a colour set
            // before {name} still applies after it.
            if (nextIndex > index) formatStyle = appendLegacyFormattedText(result, format.substring(index, nextIndex), formatStyle);

            if (variable.equals("{name}")) {
                result.append(createPlayerNameComponent(playerName, formatStyle, team));
            } else {
                // A fresh copy each time, so repeated {message} placeholders do not share one
                // component instance.
                result.append(messageComponent.copy());
            }

            index = nextIndex + variable.length();
        }

        return result;
    }

    /**
     * With a team, prefix, name and suffix share a parent styled with the team colour. Prefix and
     * suffix parts without their own colour inherit it, and RESET adds no colour.
     */
    private static Component createPlayerNameComponent(String playerName, Style formatStyle, @Nullable CachedPlayerTeam team) {
        Style nameStyle = playerNameStyle(formatStyle, playerName, team);
        MutableComponent nameComponent = Component.literal(playerName).setStyle(nameStyle);

        if (team == null) return nameComponent;

        MutableComponent decoratedName = Component.empty();
        if (team.color != ChatFormatting.RESET) decoratedName.setStyle(Style.EMPTY.withColor(team.color));

        decoratedName.append(team.prefix.copy());
        decoratedName.append(nameComponent);
        decoratedName.append(team.suffix.copy());

        return decoratedName;
    }

    /**
     * Converts § formatting codes into styles. Text between codes is flushed as literals in the
     * style active at that point, and the final style is returned so the caller can continue from
     * it.
     */
    private static Style appendLegacyFormattedText(MutableComponent target, String text, Style initialStyle) {
        Style style = initialStyle;
        StringBuilder literal = new StringBuilder();
        int index = 0;

        while (index < text.length()) {
            char character = text.charAt(index);
            // A § with an unknown code, or at the very end, is kept as a literal character.
            if (character == '§' && index + 1 < text.length()) {
                ChatFormatting formatting = ChatFormatting.getByCode(text.charAt(index + 1));
                if (formatting != null) {
                    if (!literal.isEmpty()) {
                        target.append(Component.literal(literal.toString()).setStyle(style));
                        literal.setLength(0);
                    }

                    style = style.applyLegacyFormat(formatting);
                    index += 2;
                    continue;
                }
            }

            literal.append(character);
            index++;
        }

        // Flushes the trailing run. Text that holds only codes appends nothing but still changes
        // the returned style.
        if (!literal.isEmpty()) target.append(Component.literal(literal.toString()).setStyle(style));

        return style;
    }

    /**
     * Keeps at most 60 characters. A 61-character string becomes its first 57 characters plus
     * "...", exactly 60.
     */
    public static String shorten(String s) {
        int MAX_LENGTH = 60;
        return s.length() <= MAX_LENGTH ? s : s.substring(0, MAX_LENGTH - 3) + "...";
    }

    /**
     * Snapshot of the team's prefix, suffix and colour taken in cacheTeamInfo(). A RESET colour
     * means no colour is applied.
     */
    private record CachedPlayerTeam(Component prefix, Component suffix, ChatFormatting color) {}
}
