-- Schema of src/main/assets/dnd35.sandg, the database that DndDatabase.ensureDatabase copies from
-- the assets on the first start (and again whenever the "databaseupdate" setting is not 12349).
-- It holds no content rows: content comes in through the imports (.dd35 JSON, XML, PCGen).
-- Make the asset from this file with:
--   rm -f src/main/assets/dnd35.sandg && sqlite3 src/main/assets/dnd35.sandg < src/main/sql/dnd35.sql
-- The working copy lives at getDatabasePath("dnd35.sandg") + "dnd35.sandg", i.e. a file named
-- dnd35.sandgdnd35.sandg beside the helper's own empty dnd35.sandg; copy, open and reopen all
-- build the path this way.
-- Every content table has id, name, full_text and reference (searchAll and loadUserEntries query
-- all of them). monster.ch is numeric: it is compared with numbers and sorted. A custom equipment
-- entry gets no subcategory, and loadEquipment matches subcategory LIKE '%...%', so it defaults
-- to ''.

create table item(id integer primary key autoincrement, name text not null, category text,
	subcategory text, price text, cost text, weight text, full_text text, reference text);

create table spell(id integer primary key autoincrement, name text not null, school text,
	subschool text, level text, short_description text, casting_time text, components text,
	range text, duration text, area text, saving_throw text, spell_resistance text,
	spellcraft_dc text, material_components text, description text, full_text text,
	reference text);

create table domain(id integer primary key autoincrement, name text not null, full_text text,
	reference text);

create table equipment(id integer primary key autoincrement, name text not null, family text,
	category text, subcategory text default '', type text, cost text, weight text, dmg_s text, dmg_m text,
	critical text, armor_shield_bonus text, maximum_dex_bonus text, armor_check_penalty text,
	arcane_spell_failure_chance text, description text, full_text text, reference text);

create table feat(id integer primary key autoincrement, name text not null, type text,
	full_text text, reference text);

create table race(id integer primary key autoincrement, name text not null, full_text text,
	reference text);

create table power(id integer primary key autoincrement, name text not null, level text,
	discipline text, display text, power_points text, manifesting_time text, range text,
	duration text, saving_throw text, power_resistance text, short_description text,
	description text, full_text text, reference text);

create table class(id integer primary key autoincrement, name text not null, type text,
	alignment text, hit_die text, full_text text, reference text);

create table skill(id integer primary key autoincrement, name text not null, key_ability text,
	full_text text, reference text);

create table monster(id integer primary key autoincrement, name text not null, family text,
	type text, size text, environment text, alignment text, ch numeric, challenge_rating text,
	hit_dice text, armor_class text, full_attack text, stat_block text, full_text text,
	reference text);

-- The tables below are the ones DndDatabase also creates itself ("create table if not exists"),
-- with the same columns. upgradeDatabase adds powerpoints, spellsperday, CP, SP, GP, PP, XP and
-- avatar to player_characters (addCurrencyColumns the five coin/XP ones on the first start).

create table deity(id integer primary key autoincrement, type text not null, name text not null,
	alignment text not null, portfolio text not null, full_text text not null,
	reference text not null, favored_weapon text not null);

create table location(id integer primary key autoincrement, name text not null, category text,
	type text, population text, size text, alignment text, full_text text, reference text,
	notes text);

create table npcs(id integer primary key autoincrement, name text not null, race text,
	class text, alignment text, location text, full_text text, reference text, notes text);

create table rules(id integer primary key autoincrement, name text not null, full_text text,
	reference text);

create table player_characters(id integer primary key autoincrement, name text not null,
	playername text, classlevel text, race text, allignment text, hp text, currenthp text,
	ac text, touch text, ff text, initiative text, str_score text, dex_score text,
	con_score text, int_score text, wis_score text, cha_score text, fort text, ref text,
	will text, base_attack text, melee text, range text, graple text, notes text);

create table player_equip(id integer primary key autoincrement, equiptype integer not null,
	character integer not null, name text not null, type text, attack text, damage text,
	critical text, notes text);

create table player_skills(id integer primary key autoincrement, character integer not null,
	name text not null, total text, ability text, ranks text);

create table player_feats(id integer primary key autoincrement, character integer not null,
	name text not null, desc text, notes text);

create table player_spells(id integer primary key autoincrement, character integer not null,
	name text not null, spellid text);

create table player_powers(id integer primary key autoincrement, character integer not null,
	name text not null, spellid text);

create table player_items(id integer primary key autoincrement, character integer not null,
	name text not null, amount text not null, itemid text);

create table player_classes(id integer primary key autoincrement, character integer not null,
	name text not null, level text not null, classid text not null, hp text not null);
