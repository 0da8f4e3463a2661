package com.fennobex.ottvs.models.query

/**
 * Holds the request sections. A section stays null, and build() leaves it out, until its add
 * method is called, even with an empty map.
 */
class Query {
    private var criteria: HashMap<Criteria, Any?>? = null
    private var entities: HashMap<Entity, Any?>? = null
    private var groups: HashMap<Group, Any?>? = null
    private var mediaGroups: HashMap<Group, Any?>? = null
    private var options: HashMap<Options, Any?>? = null

    /**
     * Merges into the existing map: a key already present is overwritten, and null values are kept
     * as entries. The other add methods work the same way.
     */
    fun addCriteria(criteria: Map<Criteria, Any?>) {
        if (this.criteria == null) {
            this.criteria = hashMapOf()
        }

        criteria.keys.forEach { key ->
            this.criteria?.set(key, criteria[key])
        }
    }

    fun addGroups(groups: HashMap<Group, Any?>) {
        if (this.groups == null) {
            this.groups = hashMapOf()
        }

        groups.keys.forEach { key ->
            this.groups?.set(key, groups[key])
        }
    }

    fun addMediaGroups(mediaGroups: HashMap<Group, Any?>) {
        if (this.mediaGroups == null) {
            this.mediaGroups = hashMapOf()
        }

        mediaGroups.keys.forEach { key ->
            this.mediaGroups?.set(key, mediaGroups[key])
        }
    }

    fun addOptions(options: HashMap<Options, Any?>) {
        if (this.options == null) {
            this.options = hashMapOf()
        }

        options.keys.forEach { key ->
            this.options?.set(key, options[key])
        }
    }

    fun addEntities(entities: HashMap<Entity, Any?>) {
        if (this.entities == null) {
            this.entities = hashMapOf()
        }

        entities.keys.forEach { key ->
            this.entities?.set(key, entities[key])
        }
    }

    /**
     * Enum keys sort by declaration order. That order only shows in the lists, because Criteria
     * and Options end up in HashMaps.
     */
    fun build(): HashMap<String, Any?> {
        val query: HashMap<String, Any?> = hashMapOf()

        criteria?.let {
            val criteria = HashMap<String, Any?>()
            it.keys.sorted().forEach { key ->
                criteria[key.rawValue] = it[key]
            }
            query["Criteria"] = criteria
        }

        options?.let {
            val options = HashMap<String, Any?>()
            it.keys.sorted().forEach { key ->
                options[key.rawValue] = it[key]
            }
            query["Options"] = options
        }

        mediaGroups?.let {
            val items = ArrayList<HashMap<String, String?>>()
            // Values must be Array<String>; any other type, such as a List, gives null properties.
            // An empty array gives "". ["A","B","C"] gives "C|B|A".
            it.keys.sorted().forEach { key ->
                // Joins the properties in descending order, separated by "|"
                val properties: String? = (it[key] as? Array<String>)?.toList()?.sorted()?.reversed()?.fold("") { result, value ->
                    when {
                        // The fold starts from "", and empty strings sort last once reversed, so
                        // result is empty only before the first value or when every value is "".
                        // The output then stays "" rather than "|".
                        result.isEmpty() -> result + value
                        else -> "$result|$value"
                    }
                }
                items.add(hashMapOf(Pair("GroupName", key.rawValue), Pair("GroupProperties", properties)))
            }
            query["MediaGroups"] = items
        }

        groups?.let {
            val items = ArrayList<HashMap<String, String>>()
            // A non-array or empty value gives "" here instead of null or an exception.
            it.keys.sorted().forEach { key ->
                val values = (it[key] as? Array<String>)?.toList()?.sorted()?.reversed()
                // Prepends each property, so the result is in ascending order, separated by "|"
                var properties = if (values != null && values.isNotEmpty()) {
                    values.reduce { result, value ->
                        when {
                            // Empty strings are prepended without "|". ["", "A", "B"] becomes "B",
                            // then "A|B", then stays "A|B".
                            value.isNotEmpty() -> "$value|"
                            else -> value
                        } + result
                    }
                } else {
                    ""
                }

                items.add(hashMapOf(Pair("GroupName", key.rawValue), Pair("GroupProperties", properties)))
            }
            query["Groups"] = items
        }

        entities?.let {
            val items = ArrayList<HashMap<String, String?>>()
            // Same join as MediaGroups: a non-array value gives null, and an empty array gives "".
            it.keys.sorted().forEach { key ->
                // Joins the properties in descending order, separated by "|"
                val properties: String? = (it[key] as? Array<String>)?.toList()?.sorted()?.reversed()?.fold("") { result, value ->
                    when {
                        result.isEmpty() -> result + value
                        else -> "$result|$value"
                    }
                }
                items.add(hashMapOf(Pair("EntityName", key.rawValue), Pair("EntityProperties", properties)))
            }
            query["Entities"] = items
        }

        return query
    }
}
