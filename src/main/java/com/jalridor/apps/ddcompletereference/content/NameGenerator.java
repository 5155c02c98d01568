package com.jalridor.apps.ddcompletereference.content;

import android.content.Context;

import java.util.Random;

/**
 * Random NPC names, built from syllables per race: a first syllable, sometimes a middle one, and
 * an ending for the gender. The spinners show races and genders by position.
 */
public class NameGenerator {

	public String[] races = {"Human", "Dwarf", "Elf", "Gnome", "Half-elf", "Half-orc", "Halfling"};
	public String[] genders = {"Male", "Female"};

	/**
	 * Per race, in the order of races: first syllables, middle syllables, male endings, female
	 * endings.
	 */
	private String[][][] syllables = {
			{{"al", "bran", "cor", "ed", "gar", "hal", "mar", "ro", "ser", "tam"}, {"a", "e", "o", "in"},
					{"ric", "win", "den", "mund", "ton", "bert"}, {"a", "ine", "wyn", "da", "leen", "beth"}},
			{{"bal", "dur", "gim", "thor", "bor", "har", "kil", "dag", "rur", "tor"}, {"in", "ek", "um", "ar"},
					{"in", "rak", "grim", "dain", "gar", "bek"}, {"hild", "dis", "ra", "wyn", "gret", "ja"}},
			{{"ae", "cael", "el", "fae", "gal", "il", "lor", "syl", "tha", "ny"}, {"a", "e", "ri", "ly", "na"},
					{"dor", "ion", "las", "rian", "thil", "van"}, {"iel", "wen", "ara", "ith", "lia", "riel"}},
			{{"bim", "fen", "gim", "nim", "orr", "pip", "quil", "tink", "wob", "zook"}, {"ble", "ni", "wi", "po"},
					{"bo", "dle", "nock", "wick", "zin", "ben"}, {"la", "bi", "ni", "wyn", "ella", "ra"}},
			{{"ar", "cel", "da", "el", "han", "lor", "mar", "sel", "tae", "vel"}, {"a", "e", "ri", "an"},
					{"an", "ion", "ric", "dor", "wen", "las"}, {"iel", "a", "wyn", "ra", "lia", "eth"}},
			{{"gro", "kru", "dur", "mog", "tha", "ug", "hol", "ska", "vrak", "zug"}, {"a", "u", "o", "ar"},
					{"ak", "gar", "nash", "rok", "th", "mug"}, {"a", "ga", "sha", "ka", "ra", "ul"}},
			{{"bil", "cor", "fro", "mer", "pip", "sam", "tob", "wil", "ros", "lil"}, {"a", "o", "i", "ly"},
					{"bo", "do", "fast", "wise", "kin", "by"}, {"ie", "ly", "sy", "anna", "ella", "mee"}}};

	private Random random = new Random();

	public NameGenerator(Context context) {
	}

	/**
	 * count names, one a line.
	 */
	public String generateNames(int race, int gender, int count) {
		String[][] parts = syllables[race];
		String names = "";
		for (int i = 0; i < count; i++) {
			String name = pick(parts[0]) + (random.nextBoolean() ? pick(parts[1]) : "") + pick(parts[2 + gender]);
			names += (i > 0 ? "\n" : "") + name.substring(0, 1).toUpperCase() + name.substring(1);
		}
		return names;
	}

	private String pick(String[] list) {
		return list[random.nextInt(list.length)];
	}
}
