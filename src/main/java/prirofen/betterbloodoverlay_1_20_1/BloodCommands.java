/*
 * Registers a /betterblood command tree, open only to gamemaster-level sources, with two
 * subcommands. clear removes wounds from players, and wound adds one wound of a chosen limb,
 * category and severity at a random spot on each target. When no targets are given, both
 * subcommands act on the executing player, which getPlayerOrException requires to be a player.
 * Limb and category are typed as free words, suggested as lowercase enum names and resolved by
 * parseEnum. Both handlers pass the real work to BloodHitHandler and return the number of players
 * affected.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public class BloodCommands {
   /**
    * Suggests names in lowercase, but parseEnum ignores case, so typing HEAD works as well as
    * head.
    */
   private static final SuggestionProvider<CommandSourceStack> LIMB_SUGGESTIONS =
         (ctx, builder) -> SharedSuggestionProvider.suggest(
               Arrays.stream(Limb.values()).map(l -> l.name().toLowerCase(Locale.ROOT)), builder);

   private static final SuggestionProvider<CommandSourceStack> CATEGORY_SUGGESTIONS =
         (ctx, builder) -> SharedSuggestionProvider.suggest(
               Arrays.stream(DamageCategory.values()).map(c -> c.name().toLowerCase(Locale.ROOT)), builder);

   /**
    * The allowed names are fixed text here, so this message must be kept in step with the Limb
    * enum by hand.
    */
   private static final SimpleCommandExceptionType BAD_LIMB =
         new SimpleCommandExceptionType(Component.literal("Unknown limb — use head, torso, right_arm, left_arm, right_leg or left_leg"));

   private static final SimpleCommandExceptionType BAD_CATEGORY =
         new SimpleCommandExceptionType(Component.literal("Unknown category — use blood, burn or bruise"));

   public static void onRegisterCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
      // The requires check on the root literal guards every subcommand. Brigadier rejects any
      // severity outside 0.01 to 1.0 before wound runs.
      dispatcher.register(
            Commands.literal("betterblood")
                  .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))

                  // /betterblood clear [targets]
                  .then(Commands.literal("clear")
                        .executes(ctx -> clear(ctx, List.of(ctx.getSource().getPlayerOrException())))
                        .then(Commands.argument("targets", EntityArgument.players())
                              .executes(ctx -> clear(ctx, EntityArgument.getPlayers(ctx, "targets")))
                        )
                  )

                  // /betterblood wound <limb> <category> <severity> [targets]
                  .then(Commands.literal("wound")
                        .then(Commands.argument("limb", StringArgumentType.word())
                              .suggests(LIMB_SUGGESTIONS)
                              .then(Commands.argument("category", StringArgumentType.word())
                                    .suggests(CATEGORY_SUGGESTIONS)
                                    .then(Commands.argument("severity", FloatArgumentType.floatArg(0.01f, 1.0f))
                                                .executes(ctx -> wound(ctx, List.of(ctx.getSource().getPlayerOrException())))
                                                .then(Commands.argument("targets", EntityArgument.players())
                                                      .executes(ctx -> wound(ctx, EntityArgument.getPlayers(ctx, "targets")))
                                                )
                                    )
                              )
                        )
                  )
      );
   }

   /**
    * Clears each target in turn and returns the target count as the command result, so one target
    * gives 1.
    */
   private static int clear(CommandContext<CommandSourceStack> ctx, Collection<ServerPlayer> targets) {
      for (ServerPlayer p : targets)
         BloodHitHandler.clearEntity(p);
      // The message is built lazily by the supplier, and true also broadcasts it to other
      // operators.
      ctx.getSource().sendSuccess(() -> Component.literal("Cleared wounds of " + targets.size() + " player(s)"), true);
      return targets.size();
   }

   private static int wound(CommandContext<CommandSourceStack> ctx, Collection<ServerPlayer> targets)
         throws CommandSyntaxException {
      // Both names are parsed before the loop, so an unknown limb or category throws and no player
      // is changed.
      Limb limb = parseEnum(Limb.values(), StringArgumentType.getString(ctx, "limb"), BAD_LIMB);
      DamageCategory category = parseEnum(DamageCategory.values(), StringArgumentType.getString(ctx, "category"), BAD_CATEGORY);
      float severity = FloatArgumentType.getFloat(ctx, "severity");

      // One generator serves the whole call, so each target gets its own face and position.
      java.util.Random rng = new java.util.Random();
      for (ServerPlayer p : targets) {
         // Draws a face index from 0 to 3 inclusive.
         int face = rng.nextInt(4);
         // normU falls in 0.2 to just under 0.8 and normV in 0.1 to just under 0.6. With nextFloat
         // 0.5, that gives 0.2+0.3=0.5 and 0.1+0.25=0.35.
         float normU = 0.2f + rng.nextFloat() * 0.6f;
         float normV = 0.1f + rng.nextFloat() * 0.5f;
         BloodHitHandler.createWound(p, limb, face, normU, normV, category, severity);
      }

      ctx.getSource().sendSuccess(
            () -> Component.literal("Created " + category + " wound on " + limb + " for " + targets.size() + " player(s)"),
            true);
      return targets.size();
   }

   /**
    * Scans values in declaration order and returns the first case-insensitive name match. With no
    * match it throws the given error as a syntax exception.
    */
   private static <T extends Enum<T>> T parseEnum(T[] values, String input, SimpleCommandExceptionType error)
         throws CommandSyntaxException {
      for (T v : values)
         if (v.name().equalsIgnoreCase(input))
            return v;
      throw error.create();
   }
}
