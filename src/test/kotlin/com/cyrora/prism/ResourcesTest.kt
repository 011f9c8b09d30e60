/*
 * Checks under Robolectric, with a plain Application, that every int id in four R classes resolves
 * to a resource of the matching type and entry name, then loads one string, colour, drawable and
 * font.
 */
package com.cyrora.prism

import android.app.Application
import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test fun everyIdOfTheCheckedInRClassesNamesItsResource() {
        val classes = listOf(R::class.java, com.cyrora.prism.data.R::class.java,
            com.cyrora.prism.designsystem.R::class.java, com.cyrora.prism.playback.R::class.java)
        var count = 0
        // Each nested class's simple name, such as string, must equal the type name of every id it
        // holds.
        for (type in classes.flatMap { it.declaredClasses.toList() }) {
            for (field in type.declaredFields.filter { it.type == Int::class.javaPrimitiveType }) {
                val id = field.getInt(null)
                assertEquals(type.simpleName, ctx.resources.getResourceTypeName(id))
                // Underscores become dots on both sides, so names differing only by '_' versus '.'
                // still match.
                assertEquals(field.name.replace('_', '.'), ctx.resources.getResourceEntryName(id).replace('_', '.'))
                count++
            }
        }
        // Pinning the total makes any added or removed id fail here.
        assertEquals(55, count)
        assertEquals("Prism", ctx.getString(R.string.app_name))
        assertEquals(0xFF101418.toInt(), ctx.getColor(R.color.prism_neutral_ground))
        assertNotNull(ctx.getDrawable(com.cyrora.prism.designsystem.R.drawable.ic_play_arrow))
        assertNotNull(ResourcesCompat.getFont(ctx, com.cyrora.prism.designsystem.R.font.jetbrains_mono))
    }
}
