#!/bin/bash
# Makes the app's placeholder art with ImageMagick: one solid shape each, with its word.
# Run from the project root; writes into src/main/res.
set -e
R=src/main/res
FONT=/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf
btn() {  # name fill text-colour word [size]
    local w=${5:-240x120}; local W=${w%x*}; local H=${w#*x}
    # The word as large as the button allows, so that it stays readable when the screen shrinks it.
    local P=$((H / 2)); local F=$((W * 3 / (2 * (${#4} > 0 ? ${#4} : 1)))); [ $F -lt $P ] && P=$F
    convert -size $w xc:none -fill "$2" -draw "roundrectangle 2,2 $((W-3)),$((H-3)) 18,18" \
        -font $FONT -fill "$3" -pointsize $P -gravity center -annotate +0+0 "$4" "$R/drawable/$1.png"
}
dot() {  # name fill word
    convert -size 160x160 xc:none -fill "$2" -draw "circle 80,80 80,4" \
        -font $FONT -fill white -pointsize 26 -gravity center -annotate +0+0 "$3" "$R/drawable/$1.png"
}
mkdir -p $R/drawable $R/mipmap
for p in "editor:Editor" "slideshow:Slideshow" "image:Images" "video:Videos" "theme:Theme" "filters:Filters" "next:Next"; do
    n=${p%%:*}; w=${p#*:}; s=""; case $n in slideshow) s=1;; filters) s=2;; next) s=4;; esac
    btn ${n}_unpress$s "#546E7A" white "$w"
    btn ${n}_press$s "#FF7043" black "$w"
done
btn play "#2E7D32" white "Play" 160x160; btn pause "#C62828" white "Pause" 160x160
btn play3 "#2E7D32" white "Play" 160x160; btn pause3 "#C62828" white "Pause" 160x160
btn concate_blur "#455A64" white "Working" 320x320
btn saving "#455A64" white "Saving" 320x320
btn video_save "#455A64" white "Saving" 320x320
btn t_none "#9E9E9E" black "None" 160x160
i=0; for c in "#FF00FF" "#8000FF" "#FF0080" "#C000FF" "#FF00C0" "#B000E0"; do
    dot t_$i "$c" "Theme $i"; i=$((i+1)); done
dot ic_launcher "#FF7043" "PVE"; cp $R/drawable/ic_launcher.png $R/mipmap/ic_launcher.png

# Theme overlays: a few seconds, square, one solid shape on a 0x00ff00 backdrop, with an AAC tone.
A=src/main/assets
mkdir -p $A/policy
# Colours far from the key green: the render's colorkey (similarity 0.8) keeps them under the
# machine's ffmpeg, which measures the colour distance over all three channels.
i=0; for c in FF00FF 8000FF FF0080 C000FF FF00C0 B000E0; do
    ffmpeg -y -loglevel error -f lavfi -i "color=c=0x00ff00:s=320x320:d=3:r=25" \
        -f lavfi -i "sine=frequency=$((300 + 100 * i)):duration=3" \
        -vf "drawbox=x=$((20 + 30 * i)):y=20:w=120:h=120:color=0x$c:t=fill" \
        -c:v libx264 -pix_fmt yuv420p -c:a aac -shortest $A/theme_$i.mp4
    i=$((i+1))
done
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf $A/font.otf

# The slideshow maker's bottom bar.
btn movie_next_img "#FF7043" black "Next" 337x127
btn movie_filter_img "#546E7A" white "Filter" 160x160
btn movie_transfer_img "#546E7A" white "Shift" 160x160
btn movie_music_img "#546E7A" white "Music" 160x160

# Buttons that the layouts show with no image named in the code.
btn home_title "#263238" white "Photo Video Editor" 545x176
btn home_start "#FF7043" black "Start" 226x287
btn home_share "#1E88E5" white "Share" 226x153
btn home_rate "#FDD835" black "Rate" 226x153
btn home_more "#8E24AA" white "More" 226x153
btn home_privacy "#546E7A" white "Privacy" 226x153
btn first_video_edit "#1E88E5" white "Video Edit" 400x160
btn first_status_maker "#8E24AA" white "Status Maker" 400x160
btn first_creation "#FF7043" black "My Creations" 400x160
btn back "#37474F" white "Back" 160x100
btn done "#2E7D32" white "Done" 160x100
btn trim "#546E7A" white "Trim" 240x120
btn share_button "#1E88E5" white "Share" 160x100
btn delete_button "#C62828" white "Delete" 160x100
btn yes "#C62828" white "Yes" 200x100
btn no "#546E7A" white "No" 200x100
btn storage "#546E7A" white "Storage" 300x120
btn select "#2E7D32" white "Select" 240x100
btn cancel "#546E7A" white "Cancel" 240x100
dot close_mark "#C62828" "X"
dot music_icon "#8E24AA" "Music"
dot play_mark "#263238" "Play"
dot unselected_mark "#9E9E9E" ""

# Gallery rows: the unselected mark lies over the whole thumbnail, so it is a small dot in a corner.
convert -size 160x160 xc:none -fill "#9E9E9E" -draw "circle 136,24 136,10" "$R/drawable/unselected_mark.png"

# Filter screen: one thumbnail per filter, a solid square in a colour near its look, with its name.
thumb() {  # name fill text-colour word
    convert -size 200x200 xc:"$2" -font $FONT -fill "$3" -pointsize 28 -gravity center \
        -annotate +0+0 "$4" "$R/drawable/$1.png"
}
for p in "amaro:#C9A27E:black:Amaro" "rise:#F2C38B:black:Rise" "hudson:#7E8FB8:white:Hudson" \
    "xproii:#6FBF73:black:X-Pro II" "sierra:#B7A99A:black:Sierra" "lomofi:#8E3B2E:white:Lo-Fi" \
    "earlybird:#C8A15A:black:Earlybird" "sutro:#4A3F3A:white:Sutro" "toaster:#C0612B:white:Toaster" \
    "brannan:#8C8478:white:Brannan" "inkwell:#6E6E6E:white:Inkwell" "walden:#E6D98C:black:Walden" \
    "hefe:#B5542E:white:Hefe" "valencia:#D9A877:black:Valencia" "nashville:#E8B4B0:black:Nashville" \
    "1977:#D98C9F:black:1977" "lordkelvin:#E08A3C:black:Kelvin"; do
    IFS=: read n c t w <<< "$p"; thumb filter_$n "$c" "$t" "$w"
done
