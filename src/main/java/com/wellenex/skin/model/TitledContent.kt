/*
 * Pairs a content string with its title; toString labels it "Data".
 */
package com.wellenex.skin.model

data class TitledContent(val content: String, val title: String){
    override fun toString(): String {
        return "Data(content=$content, title=$title)"
    }
}
