package kd.tsc.tsrbd.business.domain.offer.service.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the sibling application's helper of template variables (not to be had here): a
 * template refers to a variable as {@code ${name}}.
 */
public class OfferFieldsHelper {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    /** The variable names the content refers to, each once, in order; none for null content. */
    public static List<String> getTemplateFields(String content) {
        List<String> fields = new ArrayList<>();
        if (content == null) {
            return fields;
        }
        Matcher m = VARIABLE.matcher(content);
        while (m.find()) {
            String name = m.group(1).trim();
            if (!fields.contains(name)) {
                fields.add(name);
            }
        }
        return fields;
    }
}
