// Stand-in for FormattedCharSequence (net.minecraft.util): one laid-out line of text.
package net.minecraft.util;

public interface FormattedCharSequence {
}
