package com.dalrotix.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.Normalizer

/**
 * Stand-in servers: the data folder they answer from (the tester's input), read afresh on every request
 * so that a test may change it between calls. Its files are described in README.md ("Stand-in servers").
 */
class DataFolder(val dir: File) {
    private val gson = Gson()

    fun file(path: String) = File(dir, path)

    /** `<dir>/<name>` parsed as [T], or null when the file is missing. */
    fun <T> read(name: String, type: TypeToken<T>): T? =
        file(name).takeIf { it.isFile }?.reader(Charsets.UTF_8)?.use { gson.fromJson(it, type) }

    /** catalog.json: the movies and series that TMDB, OMDb and the add-ons serve. */
    val catalogue: Catalogue get() = read("catalog.json", object : TypeToken<Catalogue>() {}) ?: Catalogue()

    /** addons.json: the Stremio add-ons, each by its base URL. */
    val addons: List<Addon> get() = read("addons.json", object : TypeToken<List<Addon>>() {}).orEmpty()
}

class Catalogue(val genres: Map<String, List<Genre>>? = null, val titles: List<Title>? = null) {
    val all: List<Title> get() = titles.orEmpty()
    /** Genre names by id, from genres.movie and genres.tv. */
    fun genreName(id: Int): String? = genres.orEmpty().values.flatten().firstOrNull { it.id == id }?.name
    fun byTmdb(id: Int, series: Boolean) = all.firstOrNull { it.tmdb == id && it.isSeries == series }
    fun byImdb(id: String) = all.firstOrNull { it.imdb.equals(id, true) }
    fun byStremioId(id: String) = all.firstOrNull { it.stremioId == id || (id.startsWith("tmdb:") && "tmdb:${it.tmdb}" == id) }
}

class Genre(val id: Int = 0, val name: String = "")

/** One movie, series or live channel; only [title] is needed, the rest is optional. */
class Title(
    val tmdb: Int? = null,
    val imdb: String? = null,
    /** The add-on id when there is no IMDb id (e.g. a channel); else imdb, else "tmdb:<tmdb>". */
    val id: String? = null,
    /** "movie", "series", or a live type an add-on serves ("tv", "channel"). */
    val type: String? = null,
    val title: String? = null,
    val original: String? = null,
    /** First release or air date, "yyyy-mm-dd". */
    val date: String? = null,
    val overview: String? = null,
    val genres: List<Int>? = null,
    val rating: Double? = null,
    val votes: Int? = null,
    val popularity: Double? = null,
    /** TMDB lists that hold it (trending, popular, now_playing, top_rated, airing_today...); none = all. */
    val lists: List<String>? = null,
    val language: String? = null,
    val companies: List<Int>? = null,
    val providers: List<Int>? = null,
    val runtime: Int? = null,
    val certification: String? = null,
    val director: String? = null,
    val cast: List<String>? = null,
    /** Image paths ("/x.jpg", served by image.tmdb.org) or full URLs. */
    val poster: String? = null,
    val backdrop: String? = null,
    val logos: List<Logo>? = null,
    val seasons: List<Season>? = null,
) {
    val kind: String get() = type ?: "movie"
    val isSeries: Boolean get() = kind == "series"
    val name: String get() = title ?: original ?: ""
    val year: String? get() = date?.take(4)
    val stremioId: String get() = imdb ?: id ?: "tmdb:$tmdb"
    fun inList(list: String) = lists == null || list in lists

    /** True when [query] (accents and case aside) is part of the title or the original title. */
    fun matches(query: String) = listOfNotNull(title, original).any { fold(it).contains(fold(query)) }
    fun sameTitle(query: String) = listOfNotNull(title, original).any { fold(it) == fold(query) }
}

class Logo(val path: String = "", val lang: String? = null, val width: Int? = null, val vote: Double? = null)
class Season(val number: Int = 1, val name: String? = null, val episodes: List<Episode>? = null)
class Episode(
    val number: Int = 1, val name: String? = null, val overview: String? = null,
    val runtime: Int? = null, val still: String? = null, val date: String? = null,
)

/**
 * One add-on at [url] (its base, without /manifest.json). [manifest] is served with id, name, version,
 * types, resources and catalogs filled in where missing; [titles] (stremio ids, or "tmdb:<n>") limits
 * what it carries, else the whole catalogue; a catalog in the manifest may carry its own "titles".
 * [streams] maps a video id ("tt1", "tt1:1:2", "tmdb:5") to stream objects, served as they stand.
 */
class Addon(
    val url: String = "",
    val manifest: JsonObject? = null,
    val titles: List<String>? = null,
    val pageSize: Int? = null,
    val streams: Map<String, List<JsonObject>>? = null,
)

/** Lowercase without accents, for title matching. */
fun fold(s: String): String =
    Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase().trim()

/** A full image URL for a catalogue path ("/x.jpg" becomes an image.tmdb.org URL of [size]). */
fun imageUrl(path: String?, size: String = "w500"): String? = when {
    path.isNullOrBlank() -> null
    path.startsWith("http") -> path
    else -> "https://image.tmdb.org/t/p/$size$path"
}
