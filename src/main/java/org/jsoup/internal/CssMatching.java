/*
 * Supplies the low-level tests that CSS selector matching needs on jsoup nodes: attribute lookup,
 * attribute-operator comparison, whitespace-token matching, class checks and same-type checks.
 * Whether a node gets HTML attribute rules or quirks-mode case folding depends on its owner
 * document. The private document() method finds that document through the per-thread lookup that a
 * withDocument predicate installs, or else by asking the root each time. Wrapping a predicate with
 * withDocument therefore lets many matches against one root share a single document lookup.
 * Attribute values flow from attributeValue into matchesAttributeValue, which hands ~= to
 * matchesToken, the same routine hasClass uses.
 */
package org.jsoup.internal;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.HtmlTreeBuilder;

public final class CssMatching {

    /**
     * Every entry is lowercase because isCaseInsensitiveAttribute lowercases the key before
     * searching. The entries are listed in ascending order for StringUtil.inSorted.
     */
    private static final String[] InsensitiveAttributes = {
        "accept", "accept-charset", "align", "alink", "axis", "bgcolor",  "charset", "checked", "clear", "codetype",
        "color", "compact", "declare", "defer", "dir", "direction", "disabled", "enctype",  "face", "frame", "hreflang",
        "http-equiv", "lang", "language", "link", "media",  "method", "multiple", "nohref", "noresize",
        "noshade", "nowrap", "readonly", "rel", "rev", "rules",  "scope", "scrolling", "selected", "shape", "target",
        "text", "type", "valign", "valuetype", "vlink"
    };

    /**
     * This per-thread slot is set only while a withDocument predicate is running. While it is set,
     * document() can reuse the root's owner document instead of looking it up for each node.
     */
    private static final ThreadLocal<DocumentLookup> CurrentDocument = new ThreadLocal<>();

    private CssMatching() {}

    /**
     * Wraps test so that each call runs with a lookup of root and its owner document published in
     * CurrentDocument. The lookup is built on the first call and kept in ref for all later calls.
     * Restoring the previous value in finally lets wrapped predicates nest, and it leaves the
     * thread's slot as it was even when test throws.
     */
    public static <T> Predicate<T> withDocument(Node root, Predicate<T> test) {
        AtomicReference<DocumentLookup> ref = new AtomicReference<>();
        return item -> {
            DocumentLookup lookup = ref.get();
            if (lookup == null) {
                // Concurrent first calls may each build a lookup, but compareAndSet keeps only
                // one. Re-reading ref makes every caller use that winning lookup.
                ref.compareAndSet(null, new DocumentLookup(root, root.ownerDocument()));
                lookup = ref.get();
            }
            ThreadLocal<DocumentLookup> current = CurrentDocument;
            DocumentLookup previous = current.get();
            current.set(lookup);
            try {
                return test.test(item);
            } finally {
                current.set(previous);
            }
        };
    }

    /**
     * Returns the cached document only when the published lookup was built for this exact root,
     * compared by reference. Otherwise, including any call outside withDocument, it asks the root
     * for its owner document, which may be null.
     */
    private static Document document(Node root) {
        DocumentLookup lookup = CurrentDocument.get();
        if (lookup != null && lookup.root == root) return lookup.document;
        return root.ownerDocument();
    }

    /**
     * True only for an Element in the XHTML namespace whose document was parsed by the HTML tree
     * builder. A node with no document also counts as HTML, so detached trees get the HTML rules.
     */
    public static boolean isHtmlElement(Node root, Node node) {
        if (!(node instanceof Element)) return false;
        if (!((Element) node).tag().namespace().equals("http://www.w3.org/1999/xhtml")) return false;
        Document document = document(root);
        return document == null || document.parser().getTreeBuilder() instanceof HtmlTreeBuilder;
    }

    /**
     * A node without an owner document is never treated as being in quirks mode.
     */
    public static boolean isQuirksMode(Node root) {
        Document document = document(root);
        return document != null && document.quirksMode() == Document.QuirksMode.quirks;
    }

    /**
     * For an "abs:" key, this falls back when there is no attribute literally named with the
     * prefix, or when that attribute is empty. The fallback drops the four-character prefix, so
     * "abs:src" reads src, and resolves that value against the node's base URI. If resolution
     * yields an empty string, the original null or empty value is returned.
     */
    public static String attributeValue(Node node, String key, boolean htmlAttributes) {
        String valueOrBlank = rawAttributeValue(node, key, htmlAttributes);
        if (key.startsWith("abs:") && (valueOrBlank == null || valueOrBlank.isEmpty())) {
            String raw = rawAttributeValue(node, key.substring(4), htmlAttributes);
            if (raw != null) {
                String normalized = StringUtil.resolve(node.baseUri(), raw);
                if (!normalized.isEmpty()) return normalized;
            }
        }
        return valueOrBlank;
    }

    /**
     * Returns the value of the first matching attribute, or null when nothing matches. In HTML
     * mode, attributes without a namespace compare keys ignoring ASCII case. Namespaced
     * attributes, and every lookup outside HTML mode, need an exact key match.
     */
    private static String rawAttributeValue(Node node, String key, boolean htmlAttributes) {
        if (node.attributesSize() == 0) return null;
        for (Attribute attribute : node.attributes()) {
            boolean matches = htmlAttributes && attribute.namespace().isEmpty()
                ? Normalizer.equalsIgnoreAsciiCase(attribute.getKey(), key)
                : attribute.getKey().equals(key);
            if (matches) return attribute.getValue();
        }
        return null;
    }

    /**
     * The key is ASCII-lowercased before lookup, so "TYPE" and "type" give the same answer.
     */
    public static boolean isCaseInsensitiveAttribute(String key) {
        return StringUtil.inSorted(Normalizer.asciiLowerCase(key), InsensitiveAttributes);
    }

    /**
     * NotEquals is defined as the negation of Equals, so a missing attribute (a null value)
     * satisfies != while every other operator fails on null. In quirks mode both sides are
     * ASCII-lowercased first. An empty expected value never matches ^=, $= or *=. With an empty
     * expected value, = needs an empty value, and |= matches a value that is empty or starts with
     * "-".
     */
    public static boolean matchesAttributeValue(String value, String expected, AttributeOperator operator, boolean quirks) {
        if (operator == AttributeOperator.NotEquals) return !matchesAttributeValue(value, expected, AttributeOperator.Equals, quirks);
        if (value == null) return false;
        if (quirks) {
            value = Normalizer.asciiLowerCase(value);
            expected = Normalizer.asciiLowerCase(expected);
        }
        switch (operator) {
            case Equals: return value.equals(expected);
            case StartsWith: return !expected.isEmpty() && value.startsWith(expected);
            case EndsWith: return !expected.isEmpty() && value.endsWith(expected);
            case Contains: return !expected.isEmpty() && value.contains(expected);
            case DashMatch: return value.equals(expected) || value.startsWith(expected + "-");
            // The comparison here is case-sensitive because any quirks folding has already been
            // applied to both strings above.
            case ContainsToken: return matchesToken(value, expected, TokenCase.Sensitive);
            default: throw new IllegalArgumentException("Unknown attribute operator: " + operator);
        }
    }

    /**
     * Reports whether search occurs as one whole whitespace-separated token of value. An empty
     * search, or one longer than value, never matches. When the lengths are equal, the only
     * possible token is the whole string, so the method checks that search has no whitespace and
     * compares directly. Example: for value "a btn b" and search "btn", token "a" has length 1 and
     * is skipped. Token "btn" spans 2 to 5, its length of 3 matches, and the region is compared.
     */
    public static boolean matchesToken(String value, String search, TokenCase tokenCase) {
        final int windowLen = search.length();
        final int inputLen = value.length();
        if (windowLen == 0 || inputLen < windowLen) return false;
        if (inputLen == windowLen) {
            for (int i = 0; i < windowLen; i++) {
                if (StringUtil.isWhitespace(search.charAt(i))) return false;
            }
            if (tokenCase == TokenCase.Sensitive) return search.equals(value);
            if (tokenCase == TokenCase.UnicodeInsensitive) return search.equalsIgnoreCase(value);
            return matchesAsciiRegion(value, 0, search);
        }
        // quirks is true only for UnicodeInsensitive and becomes the ignoreCase flag of
        // regionMatches. AsciiInsensitive takes the separate ASCII path below.
        final boolean quirks = tokenCase == TokenCase.UnicodeInsensitive;
        for (int start = 0; start < inputLen; ) {
            while (start < inputLen && StringUtil.isWhitespace(value.charAt(start))) start++;
            // Trailing whitespace with no further token ends the search without a match.
            if (start == inputLen) return false;
            int end = start;
            while (end < inputLen && !StringUtil.isWhitespace(value.charAt(end))) end++;
            if (end - start == windowLen) {
                boolean matches = tokenCase == TokenCase.AsciiInsensitive
                    ? matchesAsciiRegion(value, start, search)
                    : value.regionMatches(quirks, start, search, 0, windowLen);
                if (matches) return true;
            }
            // Scanning resumes at the whitespace after this token. Because end is past start here,
            // the loop always advances.
            start = end;
        }
        return false;
    }

    /**
     * Callers guarantee the region fits. Either the lengths are equal and start is 0, or the token
     * found has exactly search.length() characters.
     */
    private static boolean matchesAsciiRegion(String value, int start, String search) {
        for (int i = 0; i < search.length(); i++) {
            if (Normalizer.asciiLowerCase(value.charAt(start + i)) != Normalizer.asciiLowerCase(search.charAt(i))) return false;
        }
        return true;
    }

    /**
     * The element serves as its own root, so quirks mode and HTML status come from the element's
     * owner document.
     */
    public static boolean hasClass(Element element, String expectedClass) {
        return hasClass(element, element, expectedClass);
    }

    /**
     * Returns false before any lookup when the element has no attributes or the expected class is
     * empty. For HTML elements the class attribute key is read ignoring case. Class tokens compare
     * ignoring ASCII case in quirks mode, and exactly otherwise.
     */
    public static boolean hasClass(Node root, Element element, String expectedClass) {
        if (element.attributesSize() == 0 || expectedClass.isEmpty()) return false;
        String classes = isHtmlElement(root, element)
            ? element.attributes().getIgnoreCase("class")
            : element.attributes().get("class");
        return matchesToken(classes, expectedClass, isQuirksMode(root) ? TokenCase.AsciiInsensitive : TokenCase.Sensitive);
    }

    /**
     * True when root is an Element with the same namespace and local name as element. A root that
     * is not an element, such as a Document, never matches.
     */
    public static boolean sameType(Node root, Element element) {
        if (!(root instanceof Element)) return false;
        Element rootElement = (Element) root;
        return rootElement.tag().namespace().equals(element.tag().namespace())
            && rootElement.tag().localName().equals(element.tag().localName());
    }

    public enum CaseSensitivity {
        Default,
        Insensitive,
        Sensitive
    }

    /**
     * symbol holds the selector operator text written for each constant.
     */
    public enum AttributeOperator {
        Equals("="),
        NotEquals("!="),
        StartsWith("^="),
        EndsWith("$="),
        Contains("*="),
        ContainsToken("~="),
        DashMatch("|=");

        public final String symbol;

        AttributeOperator(String symbol) {
            this.symbol = symbol;
        }
    }

    /**
     * Sensitive uses exact comparison. AsciiInsensitive folds only through matchesAsciiRegion.
     * UnicodeInsensitive uses Java's equalsIgnoreCase and regionMatches folding.
     */
    public enum TokenCase {
        Sensitive,
        AsciiInsensitive,
        UnicodeInsensitive
    }

    /**
     * Pairs a root with its owner document so that document() can check the root's identity before
     * reusing the document.
     */
    private static final class DocumentLookup {
        final Node root;
        final Document document;

        DocumentLookup(Node root, Document document) {
            this.root = root;
            this.document = document;
        }
    }
}
