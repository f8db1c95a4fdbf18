/*
 * Part of the stand-in for the app's REST API server (see ApiServer): the files it serves.
 */
package stubs.server;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Makes small but valid files of the kinds the app tells apart: PDF (text pages in Helvetica),
 * DOCX and PPTX (minimal Office Open XML packages), PNG and JPEG pictures, page previews (the page
 * number drawn in large digits), an MP3 of silent frames, an MP4 with an empty movie header, and
 * zips. Images are drawn with java.awt shapes only (no fonts), so they work headless.
 */
public final class Media {

    /** 5 x 7 glyphs of the digits 0-9, row by row. */
    private static final String[] DIGITS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11111000100010000010000011000101110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    private static final String OOXML_RELS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String PML = "http://schemas.openxmlformats.org/presentationml/2006/main";
    private static final String DML = "http://schemas.openxmlformats.org/drawingml/2006/main";
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";

    private Media() {
    }

    // region images

    /**
     * A page preview: a light page of colour {@code rgb} with a darker band on top and the page
     * number in large dark digits in the middle. {@code format} is an ImageIO format name.
     */
    public static byte[] pageImage(int page, int rgb, int width, int height, String format) throws IOException {
        Color base = new Color(rgb);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(mix(base, Color.WHITE, 0.8f));
        g.fillRect(0, 0, width, height);
        g.setColor(base);
        g.fillRect(0, 0, width, Math.max(2, height / 10));
        g.setColor(mix(base, Color.BLACK, 0.4f));
        String number = String.valueOf(page);
        int cell = Math.max(1, Math.min(width / (6 * number.length() + 2), height / 14));
        int x = (width - (6 * number.length() - 1) * cell) / 2;
        int y = (height - 7 * cell) / 2;
        for (char digit : number.toCharArray()) {
            String glyph = DIGITS[digit - '0'];
            for (int i = 0; i < glyph.length(); i++) {
                if (glyph.charAt(i) == '1') {
                    g.fillRect(x + (i % 5) * cell, y + (i / 5) * cell, cell, cell);
                }
            }
            x += 6 * cell;
        }
        g.dispose();
        return encode(image, format);
    }

    /**
     * A picture for image documents: a diagonal blend of {@code rgb} into white with a few discs.
     */
    public static byte[] picture(int rgb, int width, int height, String format) throws IOException {
        Color base = new Color(rgb);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, base, width, height, mix(base, Color.WHITE, 0.7f)));
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = 0; i < 3; i++) {
            int size = Math.min(width, height) / (2 + i);
            g.setColor(mix(base, i % 2 == 0 ? Color.BLACK : Color.WHITE, 0.3f + 0.2f * i));
            g.fillOval(width * (1 + 2 * i) / 7, height * (2 + i) / 8, size, size);
        }
        g.dispose();
        return encode(image, format);
    }

    /**
     * An image's bytes scaled to fit in {@code width} x {@code height} (keeping its proportions)
     * on a white ground of that size, as PNG; null when ImageIO cannot read them.
     */
    public static byte[] scaled(byte[] imageBytes, int width, int height) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(imageBytes));
        if (source == null) {
            return null;
        }
        double scale = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
        int w = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(source.getHeight() * scale));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.drawImage(source, (width - w) / 2, (height - h) / 2, w, h, null);
        g.dispose();
        return encode(image, "png");
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("No ImageIO writer for " + format);
        }
        return out.toByteArray();
    }

    private static Color mix(Color from, Color to, float amount) {
        return new Color(
                Math.round(from.getRed() + (to.getRed() - from.getRed()) * amount),
                Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * amount),
                Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * amount));
    }

    // endregion

    // region documents

    /**
     * A PDF with one US Letter page per entry of {@code pages}: the title on top, the entry in
     * large type below. Text outside ASCII is written as "?".
     */
    public static byte[] pdf(String title, List<String> pages) {
        List<String> objects = new ArrayList<String>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            String content = "BT /F1 20 Tf 72 720 Td (" + pdfText(title) + ") Tj ET\n"
                    + "BT /F1 40 Tf 72 420 Td (" + pdfText(pages.get(i)) + ") Tj ET\n";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String pdfText(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                escaped.append('\\').append(c);
            } else {
                escaped.append(c >= 32 && c < 127 ? c : '?');
            }
        }
        return escaped.toString();
    }

    /**
     * A Word document: the title, then each entry of {@code pages} on a page of its own.
     */
    public static byte[] docx(String title, List<String> pages) throws IOException {
        StringBuilder body = new StringBuilder(wordParagraph(title));
        for (int i = 0; i < pages.size(); i++) {
            if (i > 0) {
                body.append("<w:p><w:r><w:br w:type=\"page\"/></w:r></w:p>");
            }
            body.append(wordParagraph(pages.get(i)));
        }
        Map<String, String> parts = new LinkedHashMap<String, String>();
        parts.put("[Content_Types].xml", contentTypes(
                "/word/document.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml"));
        parts.put("_rels/.rels", relationships("officeDocument", "word/document.xml"));
        parts.put("word/document.xml", XML_HEAD + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                + body + "</w:body></w:document>");
        return zipText(parts);
    }

    private static String wordParagraph(String text) {
        return "<w:p><w:r><w:t xml:space=\"preserve\">" + xml(text) + "</w:t></w:r></w:p>";
    }

    /**
     * A PowerPoint presentation (4:3) with one slide per entry of {@code slides}, each slide
     * showing the title and its entry, on one master, layout and theme.
     */
    public static byte[] pptx(String title, List<String> slides) throws IOException {
        String namespaces = " xmlns:a=\"" + DML + "\" xmlns:r=\"" + OOXML_RELS + "\" xmlns:p=\"" + PML + "\"";
        String emptyTree = "<p:nvGrpSpPr><p:cNvPr id=\"1\" name=\"\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr/>";
        String colours = "<p:clrMapOvr><a:masterClrMapping/></p:clrMapOvr>";

        List<String> types = new ArrayList<String>();
        types.add("/ppt/presentation.xml");
        types.add("application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml");
        types.add("/ppt/slideMasters/slideMaster1.xml");
        types.add("application/vnd.openxmlformats-officedocument.presentationml.slideMaster+xml");
        types.add("/ppt/slideLayouts/slideLayout1.xml");
        types.add("application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml");
        types.add("/ppt/theme/theme1.xml");
        types.add("application/vnd.openxmlformats-officedocument.theme+xml");
        StringBuilder slideIds = new StringBuilder();
        List<String> presentationRels = new ArrayList<String>();
        presentationRels.add("slideMaster");
        presentationRels.add("slideMasters/slideMaster1.xml");
        presentationRels.add("theme");
        presentationRels.add("theme/theme1.xml");
        Map<String, String> parts = new LinkedHashMap<String, String>();
        parts.put("[Content_Types].xml", ""); // keeps its place first; written below
        for (int i = 1; i <= slides.size(); i++) {
            types.add("/ppt/slides/slide" + i + ".xml");
            types.add("application/vnd.openxmlformats-officedocument.presentationml.slide+xml");
            slideIds.append("<p:sldId id=\"").append(255 + i).append("\" r:id=\"rId").append(2 + i).append("\"/>");
            presentationRels.add("slide");
            presentationRels.add("slides/slide" + i + ".xml");
            parts.put("ppt/slides/slide" + i + ".xml", XML_HEAD + "<p:sld" + namespaces + "><p:cSld><p:spTree>" + emptyTree
                    + slideText(2, "Title", 457200, 457200, title, 2800) + slideText(3, "Body", 457200, 2743200, slides.get(i - 1), 4400)
                    + "</p:spTree></p:cSld>" + colours + "</p:sld>");
            parts.put("ppt/slides/_rels/slide" + i + ".xml.rels", relationships("slideLayout", "../slideLayouts/slideLayout1.xml"));
        }
        parts.put("[Content_Types].xml", contentTypes(types.toArray(new String[0])));
        parts.put("_rels/.rels", relationships("officeDocument", "ppt/presentation.xml"));
        parts.put("ppt/presentation.xml", XML_HEAD + "<p:presentation" + namespaces + "><p:sldMasterIdLst><p:sldMasterId id=\"2147483648\" r:id=\"rId1\"/></p:sldMasterIdLst><p:sldIdLst>"
                + slideIds + "</p:sldIdLst><p:sldSz cx=\"9144000\" cy=\"6858000\"/><p:notesSz cx=\"6858000\" cy=\"9144000\"/></p:presentation>");
        parts.put("ppt/_rels/presentation.xml.rels", relationships(presentationRels.toArray(new String[0])));
        parts.put("ppt/slideMasters/slideMaster1.xml", XML_HEAD + "<p:sldMaster" + namespaces + "><p:cSld><p:spTree>" + emptyTree + "</p:spTree></p:cSld>"
                + "<p:clrMap bg1=\"lt1\" tx1=\"dk1\" bg2=\"lt2\" tx2=\"dk2\" accent1=\"accent1\" accent2=\"accent2\" accent3=\"accent3\" accent4=\"accent4\""
                + " accent5=\"accent5\" accent6=\"accent6\" hlink=\"hlink\" folHlink=\"folHlink\"/>"
                + "<p:sldLayoutIdLst><p:sldLayoutId id=\"2147483649\" r:id=\"rId1\"/></p:sldLayoutIdLst></p:sldMaster>");
        parts.put("ppt/slideMasters/_rels/slideMaster1.xml.rels",
                relationships("slideLayout", "../slideLayouts/slideLayout1.xml", "theme", "../theme/theme1.xml"));
        parts.put("ppt/slideLayouts/slideLayout1.xml", XML_HEAD + "<p:sldLayout" + namespaces + "><p:cSld><p:spTree>" + emptyTree
                + "</p:spTree></p:cSld>" + colours + "</p:sldLayout>");
        parts.put("ppt/slideLayouts/_rels/slideLayout1.xml.rels", relationships("slideMaster", "../slideMasters/slideMaster1.xml"));
        parts.put("ppt/theme/theme1.xml", theme());
        return zipText(parts);
    }

    private static String slideText(int id, String name, int x, int y, String text, int size) {
        return "<p:sp><p:nvSpPr><p:cNvPr id=\"" + id + "\" name=\"" + name + "\"/><p:cNvSpPr txBox=\"1\"/><p:nvPr/></p:nvSpPr>"
                + "<p:spPr><a:xfrm><a:off x=\"" + x + "\" y=\"" + y + "\"/><a:ext cx=\"8229600\" cy=\"1371600\"/></a:xfrm>"
                + "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></p:spPr><p:txBody><a:bodyPr/><a:lstStyle/><a:p><a:r>"
                + "<a:rPr lang=\"en-US\" sz=\"" + size + "\"/><a:t>" + xml(text) + "</a:t></a:r></a:p></p:txBody></p:sp>";
    }

    private static String theme() {
        String[] colours = {"dk1", "000000", "lt1", "FFFFFF", "dk2", "1F497D", "lt2", "EEECE1", "accent1", "4F81BD",
                "accent2", "C0504D", "accent3", "9BBB59", "accent4", "8064A2", "accent5", "4BACC6", "accent6", "F79646",
                "hlink", "0000FF", "folHlink", "800080"};
        StringBuilder theme = new StringBuilder(XML_HEAD + "<a:theme xmlns:a=\"" + DML + "\" name=\"Stub\"><a:themeElements><a:clrScheme name=\"Stub\">");
        for (int i = 0; i < colours.length; i += 2) {
            theme.append("<a:").append(colours[i]).append("><a:srgbClr val=\"").append(colours[i + 1]).append("\"/></a:").append(colours[i]).append('>');
        }
        String font = "<a:latin typeface=\"Arial\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/>";
        String fill = "<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>";
        theme.append("</a:clrScheme><a:fontScheme name=\"Stub\"><a:majorFont>").append(font).append("</a:majorFont><a:minorFont>")
                .append(font).append("</a:minorFont></a:fontScheme><a:fmtScheme name=\"Stub\">");
        String[] lists = {"fillStyleLst", fill, "lnStyleLst", "<a:ln w=\"9525\">" + fill + "</a:ln>",
                "effectStyleLst", "<a:effectStyle><a:effectLst/></a:effectStyle>", "bgFillStyleLst", fill};
        for (int i = 0; i < lists.length; i += 2) {
            theme.append("<a:").append(lists[i]).append('>').append(lists[i + 1]).append(lists[i + 1]).append(lists[i + 1])
                    .append("</a:").append(lists[i]).append('>');
        }
        return theme.append("</a:fmtScheme></a:themeElements></a:theme>").toString();
    }

    /** [Content_Types].xml with the defaults for .rels and .xml and the given part/type pairs. */
    private static String contentTypes(String... overrides) {
        StringBuilder types = new StringBuilder(XML_HEAD + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>");
        for (int i = 0; i < overrides.length; i += 2) {
            types.append("<Override PartName=\"").append(overrides[i]).append("\" ContentType=\"").append(overrides[i + 1]).append("\"/>");
        }
        return types.append("</Types>").toString();
    }

    /** A relationships part from type/target pairs, numbered rId1, rId2, ... */
    private static String relationships(String... typesAndTargets) {
        StringBuilder rels = new StringBuilder(XML_HEAD + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        for (int i = 0; i < typesAndTargets.length; i += 2) {
            rels.append("<Relationship Id=\"rId").append(i / 2 + 1).append("\" Type=\"").append(OOXML_RELS).append('/')
                    .append(typesAndTargets[i]).append("\" Target=\"").append(typesAndTargets[i + 1]).append("\"/>");
        }
        return rels.append("</Relationships>").toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion

    // region audio and video

    /**
     * An MP3 of {@code frames} silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz), 26 ms each.
     */
    public static byte[] mp3(int frames) {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /**
     * An MP4 (ISO base media) file with a file type box and a movie box holding only an empty
     * movie header (its modification time {@code modified}): valid, without tracks.
     */
    public static byte[] mp4(int modified) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isom");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0); // version and flags
        out.writeInt(0); // creation time
        out.writeInt(modified); // modification time
        out.writeInt(1000); // time scale
        out.writeInt(0); // duration
        out.writeInt(0x00010000); // rate 1.0
        out.writeShort(0x0100); // volume 1.0
        out.write(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            out.writeInt(value);
        }
        out.write(new byte[24]);
        out.writeInt(1); // next track id
        return bytes.toByteArray();
    }

    // endregion

    // region zips

    /**
     * A zip of the given files, in order. Only files are written, no folder entries: the app's
     * unzipping writes a folder entry it has not made yet as an empty file.
     */
    public static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] zipText(Map<String, String> parts) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, String> part : parts.entrySet()) {
            files.put(part.getKey(), part.getValue().getBytes(StandardCharsets.UTF_8));
        }
        return zip(files);
    }

    // endregion
}
