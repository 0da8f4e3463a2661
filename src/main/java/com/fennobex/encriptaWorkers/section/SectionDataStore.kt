/*
 * Keeps sections in an in-memory list that is replaced wholesale on each write rather than changed
 * in place. Through store, each id has at most one entry. Lookups scan the list in order, and one
 * shared instance is reached through default().
 */
package com.fennobex.encriptaWorkers.section

import com.fennobex.ottvs.models.Section

class SectionDataStore {
    var all = emptyList<Section>()

    fun sectionWithId(sectionId: Int): Section? {
        for (section in all) {
            if (section.id == sectionId) {
                return section
            }
        }

        return null
    }

    fun sectionsWithIds(sectionIds: List<Int>): List<Section> {
        val data = mutableListOf<Section>()

        for (section in all) {
            // The result follows the order of all, not of sectionIds. Ids with no match are
            // skipped, and duplicate ids in the request add nothing extra.
            if (section.id in sectionIds) {
                data += section
            }
        }

        return data
    }

    fun store(section: Section?) {
        if (section != null) {
            // Removing any entry with the same id first means a stored section replaces the old
            // one and moves to the end of the list.
            all = all.filter { it.id != section.id }

            all = all + section
        }
    }

    fun store(sections: List<Section>?) {
        sections?.forEach {
            store(it)
        }
    }

    fun delete(section: Section?) {
        if (section != null) {
            deleteSectionWithId(section.id)
        }
    }

    fun deleteSectionWithId(sectionId: Int) {
        all = all.filter { it.id != sectionId }
    }

    companion object {
        private val singleton = SectionDataStore()

        fun default(): SectionDataStore {
            return singleton
        }
    }
}
