// Stand-in for brigadier's Suggestions (com.mojang.brigadier.suggestion): the offered completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {}
