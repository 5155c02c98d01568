/*
 * Keeps an in-memory index of reference entries, plus the rules for picking an icon for each
 * entry. The static list holds entries in the order they were added, and the map finds them by
 * name. clear and add change both collections together. Each entry stores its name, title, label,
 * attribute map and a private type string. getIconResId turns the type, the attributes and the
 * title into one drawable resource id, working through several override passes that run in a fixed
 * order.
 */
package com.jalridor.apps.ddcompletereference.content;

import com.jalridor.apps.ddcompletereference.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentIndex {

    /**
     * Public, static and shared by every caller, in insertion order; nothing stops duplicates, so
     * the same name can appear here more than once.
     */
    public static List<ContentEntry> entries = new ArrayList<ContentEntry>();
    /**
     * Keyed by entry name; adding a second entry with a name already present replaces the earlier
     * one here while the list keeps both, so the two sizes can differ.
     */
    public static Map<String, ContentEntry> entriesByName = new HashMap<String, ContentEntry>();

    /**
     * Empties both collections so the list and the map start in step again before a fresh load.
     */
    public static void clear() {
        entries.clear();
        entriesByName.clear();
    }

    /**
     * Appends to the list first, then indexes by name. A null entry is appended to the list before
     * entry.name throws a NullPointerException, so the map never receives it.
     */
    public static void add(ContentEntry entry) {
        entries.add(entry);
        entriesByName.put(entry.name, entry);
    }

    /**
     * One indexed record; the public fields are read directly by other code, while type is only
     * reachable through getType and steers the icon choice.
     */
    public static class ContentEntry {
        public String name;
        public String title;
        public String label;
        /**
         * Each entry owns its own map; the constructor copies the caller's pairs into it, so later
         * changes to the caller's map do not show up here.
         */
        public Map<String, String> attributes = new HashMap<String, String>();

        private String type;

        /**
         * The attributes argument must be non-null, because putAll on null throws a
         * NullPointerException.
         */
        public ContentEntry(String name, String title, String label, Map<String, String> attributes, String type) {
            this.name = name;
            this.title = title;
            this.label = label;
            this.type = type;
            this.attributes.putAll(attributes);
        }

        @Override
        public String toString() {
            // The label is what any code that relies on toString shows, such as a list rendering;
            // a null label gives null here.
            return label;
        }

		/**
		 * getIconResId calls equals on this value, so a null type makes icon lookup throw.
		 */
		public String getType() { return type; }

        /**
         * Builds the icon in layers. It starts from a default, lets the type branch set a base
         * icon from an attribute, then lets title keywords override it, and finally runs the class
         * and race passes. Title keyword ifs are independent, so the last match wins; else-if
         * chains stop at the first match. Every title test calls toLowerCase on title, so a null
         * title throws for the Item, Spell/Power, Goods/Equipment, Monster, Class and Race types.
         * Any type not named in the code, for example "Rule", keeps the backpack default.
         */
        public int getIconResId() {
            // This default is returned unchanged for types that no branch below handles.
            int drawableId = R.drawable.backpack;
            if (getType().equals("Feat")) {
                drawableId = R.drawable.feature;
            } else if (getType().equals("Item")) {
                drawableId = R.drawable.backpack;
                // With no category attribute, the backpack icon stays until the title checks.
                String category = attributes.get("category");
                if (category != null) {
                    // First match wins, so the order matters: a category such as "Wondrous item,
                    // ring" gets magic_lamp, because "wondrous" is tested before "ring".
                    if (category.toLowerCase().contains("armo")) drawableId = R.drawable.armor;
                    else if (category.toLowerCase().contains("weapon"))
                        drawableId = R.drawable.blade;
                    else if (category.toLowerCase().contains("wondrous"))
                        drawableId = R.drawable.magic_lamp;
                    else if (category.toLowerCase().contains("rod"))
                        drawableId = R.drawable.crystal_wand;
                    else if (category.toLowerCase().contains("potion"))
                        drawableId = R.drawable.potion_ball;
                    else if (category.toLowerCase().contains("ring"))
                        drawableId = R.drawable.power_ring;
                    else if (category.toLowerCase().contains("scroll"))
                        drawableId = R.drawable.scroll;
                    else if (category.toLowerCase().contains("staff"))
                        drawableId = R.drawable.wizard_staff;
                    else if (category.toLowerCase().contains("wand"))
                        drawableId = R.drawable.lunar_wand;
                }
                // Specific icons.
                if (title.toLowerCase().contains("amulet")) drawableId = R.drawable.necklace;
                // From here on these are separate ifs, so a later match replaces an earlier one.
                // For example, "Arrow-Catching Shield" sets arrow_cluster at "arrow" and then
                // shield at "shield". Matching is by substring, so "helm" also catches "helmet".
                if (title.toLowerCase().contains("necklace")) drawableId = R.drawable.necklace;
                if (title.toLowerCase().contains("arrow")) drawableId = R.drawable.arrow_cluster;
                if (title.toLowerCase().contains("bag")) drawableId = R.drawable.swap_bag;
                if (title.toLowerCase().contains("sack")) drawableId = R.drawable.swap_bag;
                if (title.toLowerCase().contains("belt")) drawableId = R.drawable.belt;
                if (title.toLowerCase().contains("boots")) drawableId = R.drawable.boots;
                if (title.toLowerCase().contains("shoes")) drawableId = R.drawable.boots;
                if (title.toLowerCase().contains("bracers")) drawableId = R.drawable.bracers;
                if (title.toLowerCase().contains("candle")) drawableId = R.drawable.candle_light;
                if (title.toLowerCase().contains("cloak")) drawableId = R.drawable.cloak;
                if (title.toLowerCase().contains("mantle")) drawableId = R.drawable.cloak;
                if (title.toLowerCase().contains("cape")) drawableId = R.drawable.cape;
				if (title.toLowerCase().contains("dagger")) drawableId = R.drawable.dagger;
				if (title.toLowerCase().contains("dust")) drawableId = R.drawable.dust_cloud;
				if (title.toLowerCase().contains("quiver")) drawableId = R.drawable.quiver;
                if (title.toLowerCase().contains("eye")) drawableId = R.drawable.arcane_eye;
                if (title.toLowerCase().contains("gem")) drawableId = R.drawable.emerald;
				if (title.toLowerCase().contains("gloves")) drawableId = R.drawable.gloves;
                if (title.toLowerCase().contains("helm")) drawableId = R.drawable.closed_barbute;
				if (title.toLowerCase().contains("mace")) drawableId = R.drawable.flanged_mace;
                if (title.toLowerCase().contains("horn")) drawableId = R.drawable.hunting_horn;
                if (title.toLowerCase().contains("manual")) drawableId = R.drawable.book_cover;
                if (title.toLowerCase().contains("book")) drawableId = R.drawable.book_cover;
                if (title.toLowerCase().contains("tome")) drawableId = R.drawable.book_cover;
                if (title.toLowerCase().contains("talisman")) drawableId = R.drawable.tribal_pendant;
                if (title.toLowerCase().contains("periapt")) drawableId = R.drawable.tribal_pendant;
                if (title.toLowerCase().contains("wings")) drawableId = R.drawable.feathered_wing;
                if (title.toLowerCase().contains("shield")) drawableId = R.drawable.shield;
            } else if (getType().equals("Spell") || getType().equals("Power")) {
                // This default stands when no school attribute is present.
                drawableId = R.drawable.enchantment;
                // containsKey does not rule out a null value; a "school" key mapped to null would
                // throw at toLowerCase. A school matching none of the words below falls to the
                // backpack icon.
                if (attributes.containsKey("school")) {
                    String school = attributes.get("school");
                    // Matches are partial stems, so "Evocation (cantrip)" still matches "evoca".
                    if (school.toLowerCase().contains("enchant"))
                        drawableId = R.drawable.enchantment;
                    else if (school.toLowerCase().contains("evoca"))
                        drawableId = R.drawable.evocation;
                    else if (school.toLowerCase().contains("illus"))
                        drawableId = R.drawable.illusion;
                    else if (school.toLowerCase().contains("abjura"))
                        drawableId = R.drawable.abjuration;
                    else if (school.toLowerCase().contains("transmutation"))
                        drawableId = R.drawable.transmutation;
                    else if (school.toLowerCase().contains("necromancy"))
                        drawableId = R.drawable.necromancy;
                    else if (school.toLowerCase().contains("divination"))
                        drawableId = R.drawable.divination;
                    else if (school.toLowerCase().contains("conjuration"))
                        drawableId = R.drawable.conjuration;
                    else drawableId = R.drawable.backpack;
                }
                // Element icons.
                if (title.toLowerCase().contains("fire")) drawableId = R.drawable.fire_flame;
                // The general words come first and the more specific phrases later, so the
                // specific icon overrides. For example, "Ice Storm" gets ice at "ice" and then
                // wind at "storm".
                if (title.toLowerCase().contains("flame")) drawableId = R.drawable.fire_flame;
                if (title.toLowerCase().contains("burn")) drawableId = R.drawable.fire_flame;
                if (title.toLowerCase().contains("heat")) drawableId = R.drawable.fire_flame;
                // Placed after "fire" on purpose: "Delayed Blast Fireball" first gets fire_flame,
                // and then this line swaps it to fire_ball.
                if (title.toLowerCase().contains("fireball")) drawableId = R.drawable.fire_ball;
                if (title.toLowerCase().contains("fire bolt")) drawableId = R.drawable.fire_ball;
                if (title.toLowerCase().contains("fire shield")) drawableId = R.drawable.fire_shield;
                if (title.toLowerCase().contains("breath")) drawableId = R.drawable.fire_breath;
                if (title.toLowerCase().contains("ice")) drawableId = R.drawable.ice;
                if (title.toLowerCase().contains("cold")) drawableId = R.drawable.ice;
                if (title.toLowerCase().contains("freez")) drawableId = R.drawable.ice;
                if (title.toLowerCase().contains("frost")) drawableId = R.drawable.ice;
                if (title.toLowerCase().contains("ice bolt")) drawableId = R.drawable.ice_bolt;
                if (title.toLowerCase().contains("freezing sphere")) drawableId = R.drawable.ice_bolt;
                if (title.toLowerCase().contains("snow")) drawableId = R.drawable.ice_snow;
                if (title.toLowerCase().contains("ice shield")) drawableId = R.drawable.ice_shield;
                if (title.toLowerCase().contains("acid")) drawableId = R.drawable.acid_bolt;
                if (title.toLowerCase().contains("poison")) drawableId = R.drawable.acid;
                // "lightning" contains "light", so "Lightning Bolt" gets light here and lightning
                // on the next line; swapping the order would leave light.
                if (title.toLowerCase().contains("light")) drawableId = R.drawable.light;
                if (title.toLowerCase().contains("lightning")) drawableId = R.drawable.lightning;
                if (title.toLowerCase().contains("electri")) drawableId = R.drawable.lightning;
                if (title.toLowerCase().contains("lightning shield")) drawableId = R.drawable.lightning_shield;
                if (title.toLowerCase().contains("aura")) drawableId = R.drawable.aura;
                if (title.toLowerCase().contains("armor")) drawableId = R.drawable.armor;
                if (title.toLowerCase().contains("armour")) drawableId = R.drawable.armor;
                if (title.toLowerCase().contains("curse")) drawableId = R.drawable.curse;
                if (title.toLowerCase().contains("nature")) drawableId = R.drawable.nature;
                if (title.toLowerCase().contains("detect")) drawableId = R.drawable.detect;
                if (title.toLowerCase().contains("ward")) drawableId = R.drawable.ward;
                if (title.toLowerCase().contains("feather")) drawableId = R.drawable.feather;
                if (title.toLowerCase().contains("scroll")) drawableId = R.drawable.scroll;
                if (title.toLowerCase().contains("lock")) drawableId = R.drawable.lock;
                if (title.toLowerCase().contains("barkskin")) drawableId = R.drawable.barkskin;
                if (title.toLowerCase().contains("eye")) drawableId = R.drawable.arcane_eye;
                if (title.toLowerCase().contains("charm")) drawableId = R.drawable.charm;
                if (title.toLowerCase().contains("blade")) drawableId = R.drawable.blade;
                if (title.toLowerCase().contains("sword")) drawableId = R.drawable.blade;
                // Must follow "blade", which "Blade Ward" also matches.
                if (title.toLowerCase().contains("blade ward")) drawableId = R.drawable.blade_ward;
                if (title.toLowerCase().contains("dagger")) drawableId = R.drawable.dagger;
                if (title.toLowerCase().contains("missile")) drawableId = R.drawable.striking_arrows;
                if (title.toLowerCase().contains("arrow")) drawableId = R.drawable.striking_arrows;
                if (title.toLowerCase().contains("animal")) drawableId = R.drawable.plants_and_animals;
                if (title.toLowerCase().contains("snake")) drawableId = R.drawable.plants_and_animals;
                if (title.toLowerCase().contains("monster")) drawableId = R.drawable.mite_alt;
                if (title.toLowerCase().contains("dragon")) drawableId = R.drawable.dragonxml;
				if (title.toLowerCase().contains("orb")) drawableId = R.drawable.orb;
				if (title.toLowerCase().contains("water")) drawableId = R.drawable.water_drop;
				if (title.toLowerCase().contains("weather")) drawableId = R.drawable.weather;
				if (title.toLowerCase().contains("wind")) drawableId = R.drawable.wind;
				if (title.toLowerCase().contains("storm")) drawableId = R.drawable.wind;
				// Storm, wind and elemental titles all share the wind icon; since they come last,
				// they beat earlier matches such as "water".
				if (title.toLowerCase().contains("elemental")) drawableId = R.drawable.wind;
            } else if (getType().equals("Goods") || getType().equals("Equipment")) {
                // Goods and Equipment use both category and subcategory; either may be absent,
                // which the null checks allow for.
                drawableId = R.drawable.backpack;
                String category = attributes.get("category");
                String subcategory = attributes.get("subcategory");
                if (category != null) {
                    // An armor category always leaves the backpack icon, even when no subcategory
                    // word matches, which keeps it out of the fallback block below.
                    if (category.toLowerCase().contains("armo")) {
                        drawableId = R.drawable.armor;
                        if (subcategory != null && subcategory.toLowerCase().contains("light"))
                            drawableId = R.drawable.leather_armor;
                        else if (subcategory != null && subcategory.toLowerCase().contains("medium"))
                            drawableId = R.drawable.chain_mail;
                        else if (subcategory != null && subcategory.toLowerCase().contains("heavy"))
                            drawableId = R.drawable.heavy_armor;
                    } else if (category.toLowerCase().contains("simple weapon")) {
                        // In this chain "unarmed" is checked before "light", and "one" before
                        // "two", so the first word found in the subcategory decides the icon.
                        drawableId = R.drawable.blade;
                        if (subcategory != null && subcategory.toLowerCase().contains("unarmed"))
                            drawableId = R.drawable.unarmed;
                        else if(subcategory != null && subcategory.toLowerCase().contains("light"))
                            drawableId = R.drawable.light_melee;
                        else if(subcategory != null && subcategory.toLowerCase().contains("one"))
                            drawableId = R.drawable.one_handed_melee;
                        else if(subcategory != null && subcategory.toLowerCase().contains("two"))
                            drawableId = R.drawable.two_handed_sword;
                        else if(subcategory != null && subcategory.toLowerCase().contains("ranged"))
                            drawableId = R.drawable.bow;
                    } else if (category.toLowerCase().contains("martial weapon")) {
                        // Same subcategory words as the simple weapons, but with martial icons;
                        // ranged gives crossbow instead of bow.
                        drawableId = R.drawable.blade;
                        if (subcategory != null && subcategory.toLowerCase().contains("unarmed"))
                            drawableId = R.drawable.unarmed;
                        else if(subcategory != null && subcategory.toLowerCase().contains("light"))
                            drawableId = R.drawable.martial_light;
                        else if(subcategory != null && subcategory.toLowerCase().contains("one"))
                            drawableId = R.drawable.flail;
                        else if(subcategory != null && subcategory.toLowerCase().contains("two"))
                            drawableId = R.drawable.martial_two_hand;
                        else if(subcategory != null && subcategory.toLowerCase().contains("ranged"))
                            drawableId = R.drawable.crossbow;
                    }
                }
                // A category holding both words, such as "Adventuring Gear, Packs", keeps
                // backpack, because "pack" is tested before "gear".
                if (drawableId == R.drawable.backpack) {
                    // Reached when no category or an unmatched one left the base icon, so the
                    // subcategory, then the category, decides here.
                    if (subcategory != null && subcategory.toLowerCase().contains("skills"))
                        drawableId = R.drawable.tools;
                    else if (subcategory != null && subcategory.toLowerCase().contains("mount"))
                        drawableId = R.drawable.mounts;
                    else if (category != null && category.toLowerCase().contains("pack"))
                        drawableId = R.drawable.backpack;
                    else if (category != null && category.toLowerCase().contains("gear"))
                        drawableId = R.drawable.battle_gear;
                }
                // Weapon icons.
                if (title.toLowerCase().contains("flail")) drawableId = R.drawable.flail;
                // As in the other title passes, the last matching keyword wins over the category
                // result.
                if (title.toLowerCase().contains("spear")) drawableId = R.drawable.spear_hook;
                if (title.toLowerCase().contains("halberd")) drawableId = R.drawable.halberd;
                if (title.toLowerCase().contains("axe")) drawableId = R.drawable.battle_axe;
                if (title.toLowerCase().contains("bow")) drawableId = R.drawable.bow;
                // Must follow "bow", which "crossbow" contains: "Crossbow, light" gets bow at the
                // line above and crossbow here.
                if (title.toLowerCase().contains("crossbow")) drawableId = R.drawable.crossbow;
                if (title.toLowerCase().contains("arrow")) drawableId = R.drawable.arrow_cluster;
                if (title.toLowerCase().contains("mace")) drawableId = R.drawable.flanged_mace;
                if (title.toLowerCase().contains("club")) drawableId = R.drawable.club;
                // Follows "arrow" so that "Arrows (20)" ends up with quiver while "Arrow" alone
                // keeps arrow_cluster.
                if (title.toLowerCase().contains("arrows")) drawableId = R.drawable.quiver;
                if (title.toLowerCase().contains("hammer")) drawableId = R.drawable.hammer;
                // A bare substring test, so any title containing the letters "net" matches.
                if (title.toLowerCase().contains("net")) drawableId = R.drawable.net;
            } else if (getType().equals("Monster")) {
                // Monsters must carry a "type" attribute; without one, toLowerCase on null throws.
                // Most families are compared whole, after trimming, but beast, monster and animal
                // only need to appear somewhere. For example, "Swarm of Tiny beasts" matches
                // beast, and an unknown family gets sea_dragon.
                String family = attributes.get("type").toLowerCase().trim();
                if (family.contains("beast")) {
                    drawableId = R.drawable.beast;
                } else if(family.equals("plant")) {
                    drawableId = R.drawable.carnivorous_plant;
                } else if (family.equals("fey")) {
                    drawableId = R.drawable.fairy;
                } else if (family.equals("monstrosity")) {
                    drawableId = R.drawable.fish_monster;
                } else if (family.equals("aberration")) {
                    drawableId = R.drawable.evil_minion;
                } else if (family.equals("celestial")) {
                    drawableId = R.drawable.angel_outfit;
                } else if (family.equals("construct")) {
                    drawableId = R.drawable.robot_golem;
                } else if (family.equals("elemental")) {
                    drawableId = R.drawable.wind;
                } else if (family.equals("humanoid")) {
                    drawableId = R.drawable.monk_face;
                } else if (family.equals("fiend")) {
                    drawableId = R.drawable.daemon_skull;
                } else if (family.equals("dragon")) {
                    drawableId = R.drawable.dragonxml;
                } else if (family.equals("giant")) {
                    drawableId = R.drawable.giant;
                } else if (family.equals("undead")) {
                    drawableId = R.drawable.shambling_zombie;
                } else if (family.equals("ooze")) {
                    drawableId = R.drawable.slime;
                } else if (family.contains("monster")) {
                    drawableId = R.drawable.sea_dragon;
                } else if (family.contains("animal")) {
                    drawableId = R.drawable.plants_and_animals;
                } else drawableId = R.drawable.sea_dragon;

				// Specific monster icons.
				if (title.toLowerCase().contains("behold")) drawableId = R.drawable.behold;
				// Title words replace the family icon; "Dire Wolf" with family "beast" goes from
				// beast to werewolf.
				if (title.toLowerCase().contains("centaur")) drawableId = R.drawable.centaur;
				if (title.toLowerCase().contains("chest")) drawableId = R.drawable.mimic_chest;
				if (title.toLowerCase().contains("mummy")) drawableId = R.drawable.mummy_head;
				if (title.toLowerCase().contains("yeti")) drawableId = R.drawable.sasquatch;
				if (title.toLowerCase().contains("sea dragon")) drawableId = R.drawable.sea_dragon;
				if (title.toLowerCase().contains("wolf")) drawableId = R.drawable.werewolf;
			}

            // Class icons.
            if (getType().equals("Class") || getType().equals("Monster")) {
                // This chain stops at the first match. Monsters also pass through it, so "Acolyte"
                // (family humanoid) moves from monk_face to robe. A Class with no match gets
                // battle_gear, while a Monster with no match keeps its earlier icon.
                if (title.toLowerCase().contains("wizard")) drawableId = R.drawable.spell_book;
                else if (title.toLowerCase().contains("warlock")) drawableId = R.drawable.warlock_eye;
                else if (title.toLowerCase().contains("sorcer")) drawableId = R.drawable.magic_swirl;
                else if (title.toLowerCase().contains("warrior")) drawableId = R.drawable.fighter;
                else if (title.toLowerCase().contains("fighter")) drawableId = R.drawable.fighter;
                else if (title.toLowerCase().contains("ranger")) drawableId = R.drawable.bowman;
                else if (title.toLowerCase().contains("druid")) drawableId = R.drawable.sickle;
                else if (title.toLowerCase().contains("priest")) drawableId = R.drawable.robe;
                else if (title.toLowerCase().contains("cleric")) drawableId = R.drawable.robe;
                else if (title.toLowerCase().contains("acolyte")) drawableId = R.drawable.robe;
                else if (title.toLowerCase().contains("paladin")) drawableId = R.drawable.palladin;
                else if (title.toLowerCase().contains("monk")) drawableId = R.drawable.monk_face;
                else if (title.toLowerCase().contains("rogue")) drawableId = R.drawable.cloak_dagger;
                else if (title.toLowerCase().contains("urchin")) drawableId = R.drawable.cloak_dagger;
                else if (title.toLowerCase().contains("thief")) drawableId = R.drawable.cloak_dagger;
                else if (title.toLowerCase().contains("bard")) drawableId = R.drawable.lyre;
                else if (title.toLowerCase().contains("entertain")) drawableId = R.drawable.lyre;
                else if (title.toLowerCase().contains("minstrel")) drawableId = R.drawable.lyre;
                else if (title.toLowerCase().contains("barbar")) drawableId = R.drawable.barbarian;
                else if (title.toLowerCase().contains("artisan")) drawableId = R.drawable.tinker;
                else if (title.toLowerCase().contains("craft")) drawableId = R.drawable.tinker;
                else if (title.toLowerCase().contains("charlatan")) drawableId = R.drawable.shaking_hands;
                else if (title.toLowerCase().contains("scholar")) drawableId = R.drawable.wisdom;
                else if (title.toLowerCase().contains("sage")) drawableId = R.drawable.wisdom;
                else if (title.toLowerCase().contains("common")) drawableId = R.drawable.shirt;
                else if (title.toLowerCase().contains("noble")) drawableId = R.drawable.cash;
                else if (title.toLowerCase().contains("courtier")) drawableId = R.drawable.corset;
                else if (title.toLowerCase().contains("criminal")) drawableId = R.drawable.robber;
                else if (title.toLowerCase().contains("robber")) drawableId = R.drawable.robber;
                else if (title.toLowerCase().contains("traveler")) drawableId = R.drawable.journey;
                else if(title.toLowerCase().contains("agent")) drawableId = R.drawable.spy;
                else if(title.toLowerCase().contains("spy")) drawableId = R.drawable.spy;
                else if(title.toLowerCase().contains("hero")) drawableId = R.drawable.ninja_heroic_stance;
                else if(title.toLowerCase().contains("haunted")) drawableId = R.drawable.haunting;
                else if(title.toLowerCase().contains("jester")) drawableId = R.drawable.jester_hat;
                else if(title.toLowerCase().contains("knight")) drawableId = R.drawable.fighter;
                else if(title.toLowerCase().contains("soldier")) drawableId = R.drawable.guards;
                else if(title.toLowerCase().contains("outlander")) drawableId = R.drawable.stone_spear;
                else if(title.toLowerCase().contains("thug")) drawableId = R.drawable.strong;
                else if(title.toLowerCase().contains("ninja")) drawableId = R.drawable.ninja_head;
                else if(title.toLowerCase().contains("sailor")) drawableId = R.drawable.anchor;
                else if(title.toLowerCase().contains("captain")) drawableId = R.drawable.anchor;
				else if (getType().equals("Class")) drawableId = R.drawable.battle_gear;
            }

            // Race icons.
            if (getType().equals("Race") || getType().equals("Monster")) {
                // Each match returns at once, so the earliest listed keyword wins and nothing
                // after this block runs. For a Monster this overrides every earlier pass: "Orc"
                // with family humanoid gets monk_face, then returns orc_head here.
                if (title.toLowerCase().contains("half el")) return R.drawable.woman_elf_face;
                if (title.toLowerCase().contains("elf")) return R.drawable.woman_elf_face;
                if (title.toLowerCase().contains("elv")) return R.drawable.woman_elf_face;
                if (title.toLowerCase().contains("human")) return R.drawable.monk_face;
                if (title.toLowerCase().contains("aasimar")) return R.drawable.angel_outfit;
                if (title.toLowerCase().contains("dwarve")) return R.drawable.dwarf_face;
                if (title.toLowerCase().contains("dwarf")) return R.drawable.dwarf_face;
                if (title.toLowerCase().contains("gnome")) return R.drawable.bad_gnome;
                if (title.toLowerCase().contains("orc")) return R.drawable.orc_head;
                if (title.toLowerCase().contains("halfling")) return R.drawable.hobbit;
				if (title.toLowerCase().contains("tiefling")) return R.drawable.thiefling;
				if (title.toLowerCase().contains("aarakocra")) return R.drawable.bird_twitter;
				if (title.toLowerCase().contains("goblin")) return R.drawable.goblin;
				if (title.toLowerCase().contains("dragon")) return R.drawable.dragonxml;
				if (title.toLowerCase().contains("lizard")) return R.drawable.lizardman;
				if (title.toLowerCase().contains("goliath")) return R.drawable.ogre;
				if (title.toLowerCase().contains("ogre")) return R.drawable.ogre;
				if (title.toLowerCase().contains("triton")) return R.drawable.triton;
				if (title.toLowerCase().contains("fish")) return R.drawable.triton;
				if (title.toLowerCase().contains("tiger")) return R.drawable.tiger;
				if (title.toLowerCase().contains("tabaxi")) return R.drawable.tiger;
				if (title.toLowerCase().contains("yuan")) return R.drawable.snake;
				// The else binds only to this last if, so a Race title matching no keyword, such
				// as "Kenku", gets fighter. A Monster with no match falls through with its earlier
				// icon.
				if (title.toLowerCase().contains("snake")) return R.drawable.snake;
				else if (getType().equals("Race")) drawableId = R.drawable.fighter;
			}

            // Feat gives feature, Class and Monster results from the passes above arrive here, and
            // any other type returns the backpack default.
            return drawableId;
        }
    }
}
