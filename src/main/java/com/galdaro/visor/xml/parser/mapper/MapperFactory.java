/*
 * Hands out one shared mapper per parsed object type, looked up by the type's simple class name.
 * The static map is built lazily on the first createMapper(Class) call, with one new mapper
 * instance per registered type, and later calls reuse those same instances. release() empties and
 * drops the map, so the next lookup rebuilds it with fresh mappers. Callers get a Mapper typed to
 * their class, with SAX Attributes as input. Asking for a type with no entry throws
 * IllegalArgumentException.
 */
package com.galdaro.visor.xml.parser.mapper;

import com.galdaro.visor.xml.objects.Art;
import com.galdaro.visor.xml.objects.ArtLink;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.objects.ButtonGrp;
import com.galdaro.visor.xml.objects.Embeded;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.Layer;
import com.galdaro.visor.xml.objects.ObjectOverlay;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.objects.Region;
import com.galdaro.visor.xml.objects.RsrcType;
import com.galdaro.visor.xml.objects.Slide;
import com.galdaro.visor.xml.objects.SlideShow;
import com.galdaro.visor.xml.objects.Strip;
import com.galdaro.visor.xml.objects.Video;
import com.galdaro.visor.xml.objects.View360;
import com.galdaro.visor.xml.objects.WebLink;
import com.galdaro.visor.xml.parser.mapper.manual.ArtLinkXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ArtXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.AudioXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ButtonGroupXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ButtonXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.EmbeddedXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.FrameXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.HtmWidgetXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.IssueItemsXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ItemXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.LayerXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ObjectOverlayXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.PageLinkXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.PageXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.RegionXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ResourceXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.SlideShowXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.SlideXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.StripXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.VideoXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.View360XMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.WebLinkXMLManualMapper;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Factoria de Mappers
 */
public class MapperFactory {

    /**
     * Registry keyed by Class.getSimpleName(). It is null until the first lookup and again after
     * release(), and it is the only state the static methods share.
     */
    private static Map<String, Mapper<?, ?>> mappers;

    /**
     * Fabrica el mapper especificado por la clase
     *
     * @param clazz Clase que debe ser mapeada
     * @param <T>   Clase que debe ser mapeada
     * @return Mapper que sea capaz de mapear el objeto especificado
     * @throws IllegalArgumentException Si no existe un mapper para la clase
     *                                  especificada
     */
    @SuppressWarnings("unchecked")
    public static <T> Mapper<T, Attributes> createMapper(final Class<T> clazz) {
        // A null map means either first use or a previous release(). Both cases rebuild every
        // entry here before the lookup below.
        if (mappers == null) {
            createMapper();
        }
        // The key leaves out the package and any outer class, so View360.Frame is found under
        // "Frame". Any class whose simple name matches a registered one gets that mapper, whatever
        // its package.
        Mapper<?, ?> result = mappers.get(clazz.getSimpleName());
        if (result != null) {
            // The cast is unchecked because the map stores wildcard mappers, so nothing here
            // verifies that the entry produces T from Attributes. A mismatch only shows up as a
            // ClassCastException where the caller uses the result.
            return (Mapper<T, Attributes>) result;
        } else {
            // Unregistered types throw instead of returning null, so every type that is parsed
            // needs an entry in createMapper().
            throw new IllegalArgumentException(
                    "No existe un mapper para la clase " + clazz.getSimpleName());
        }
    }

    /**
     * Libera los recursos relacionados con los mappers
     */
    public static void release() {
        // A second call, or a call before any lookup, does nothing because the map is already
        // null.
        if (mappers != null) {
            mappers.clear();
            // Setting the field to null, and not just clearing it, is what makes the next
            // createMapper(Class) rebuild the registry. An empty but non-null map would make every
            // lookup throw.
            mappers = null;
        }
    }

    /**
     * Rellena el mapa de mappers
     */
    private static void createMapper() {

        // A new map replaces any previous one, and each put creates a fresh mapper that serves
        // every later lookup for that type until release().
        mappers = new HashMap<String, Mapper<?, ?>>();
        mappers.put(ArtLink.class.getSimpleName(), new ArtLinkXMLManualMapper());
        mappers.put(Art.class.getSimpleName(), new ArtXMLManualMapper());
        mappers.put(Audio.class.getSimpleName(), new AudioXMLManualMapper());
        mappers.put(ButtonGrp.class.getSimpleName(), new ButtonGroupXMLManualMapper());
        mappers.put(Button.class.getSimpleName(), new ButtonXMLManualMapper());
        mappers.put(Embeded.class.getSimpleName(), new EmbeddedXMLManualMapper());
        // The nested Frame class is registered under its own simple name, "Frame", and not under
        // View360.
        mappers.put(View360.Frame.class.getSimpleName(), new FrameXMLManualMapper());
        mappers.put(Htmwidget.class.getSimpleName(), new HtmWidgetXMLManualMapper());
        mappers.put(IssueItems.class.getSimpleName(), new IssueItemsXMLManualMapper());
        mappers.put(Item.class.getSimpleName(), new ItemXMLManualMapper());
        mappers.put(Layer.class.getSimpleName(), new LayerXMLManualMapper());
        mappers.put(ObjectOverlay.class.getSimpleName(), new ObjectOverlayXMLManualMapper());
        mappers.put(PageLink.class.getSimpleName(), new PageLinkXMLManualMapper());
        mappers.put(Page.class.getSimpleName(), new PageXMLManualMapper());
        mappers.put(RsrcType.class.getSimpleName(), new ResourceXMLManualMapper());
        mappers.put(Region.class.getSimpleName(), new RegionXMLManualMapper());
        mappers.put(SlideShow.class.getSimpleName(), new SlideShowXMLManualMapper());
        mappers.put(Slide.class.getSimpleName(), new SlideXMLManualMapper());
        mappers.put(Strip.class.getSimpleName(), new StripXMLManualMapper());
        mappers.put(Video.class.getSimpleName(), new VideoXMLManualMapper());
        mappers.put(View360.class.getSimpleName(), new View360XMLManualMapper());
        mappers.put(WebLink.class.getSimpleName(), new WebLinkXMLManualMapper());
    }
}
