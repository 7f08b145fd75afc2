#!/bin/sh
# Makes the plain placeholder images of both layouts (one solid shape each; a word on those that
# sit on a button without text): sh placeholders.sh, run in bin/. Needs ImageMagick's convert.
set -e
mk() { # dir name WxH colour shape [word]
	case "$5" in
	fill) set -- "$1" "$2" "$3" "$4" "rectangle 0,0 1000,1000" "$6" ;;
	round) set -- "$1" "$2" "$3" "$4" "roundrectangle 1,1 $(( ${3%x*} - 2 )),$(( ${3#*x} - 2 )) 5,5" "$6" ;;
	dot) set -- "$1" "$2" "$3" "$4" "circle $(( ${3%x*} / 2 )),$(( ${3#*x} / 2 )) $(( ${3%x*} / 2 )),1" "$6" ;;
	esac
	convert -size "$3" xc:none -fill "$4" -draw "$5" \
		${6:+-fill white -pointsize 10 -gravity center -annotate +0+0 "$6"} -depth 8 "$1/$2"
}
both() { # name WxH shape C-colour D-colour [word]
	mk res/drawable "$1" "$2" "$4" "$3" "$6"
	mk res_dell/drawable "$1" "$2" "$5" "$3" "$6"
}
mkdir -p res/drawable res_dell/drawable
# window, panels, tables
both main_frame_background.png 16x16 fill '#dde4ee' '#e4e8ec'
both top_panel_bg.png 8x8 fill '#2f5f9f' '#3a4a5a'
both left_panel_bg.png 8x8 fill '#c8d8ec' '#d0d8e0'
both middle_panel_bg.png 8x8 fill '#e8eef6' '#eceff2'
both action_panel_bg.png 8x8 fill '#d4e0ee' '#d8dee4'
both id_panel_bg.png 8x8 fill '#b8cce4' '#c4ccd4'
both detail_label_bg.png 8x8 fill '#5080b0' '#607080'
both search_bar_bg.png 8x8 fill '#f0f4f8' '#f2f4f6'
both table_bg.png 8x8 fill '#ffffff' '#fbfbfb'
both table_header_bg.png 8x8 fill '#5a7eb0' '#6a7886'
both top_logo.png 140x32 round '#f0a030' '#4080c0'
both top_logo_en.png 370x66 fill '#f0a030' '#4080c0'
both top_logo_zh.png 370x66 fill '#e07020' '#3070b0'
both phone.png 60x110 round '#404850' '#303840'
both about.png 32x32 dot '#2f7fcf' '#1f6faf'
# button backgrounds: default, hovered, selected
for set in menu_button_background main_frame_button_background; do
	both ${set}_default.png 8x8 fill '#2f5f9f' '#3a4a5a'
	both ${set}_hovered.png 8x8 fill '#4a80c8' '#56708a'
	both ${set}_selected.png 8x8 fill '#c86a10' '#b86010'
done
for set in button_background sync_button_background; do
	both ${set}_default.png 8x8 fill '#d8e0ea' '#dce0e4'
	both ${set}_hovered.png 8x8 fill '#a8c4e8' '#b0c8e0'
	both ${set}_selected.png 8x8 fill '#f0b860' '#e8a848'
done
for v in 30 calendar max mid; do both button_background_default_$v.png 8x8 fill '#d8e0ea' '#dce0e4'; done
both btn_sync_source_bg_default.png 8x8 fill '#c8d8ec' '#d0d8e0'
both btn_sync_source_bg_hovered.png 8x8 fill '#98bce8' '#a8c0d8'
both btn_sync_source_bg_selected.png 8x8 fill '#f0a040' '#e09030'
# source icons
both contacts.png 32x32 dot '#3c9c3c' '#3c9c3c'
both calendar.png 32x32 dot '#c03c3c' '#c03c3c'
both tasks.png 32x32 dot '#3c6cc0' '#3c6cc0'
both messaging.png 32x32 dot '#c08c1c' '#c08c1c'
both notes.png 32x32 dot '#8c4cb0' '#8c4cb0'
both email.png 32x32 dot '#1c9c9c' '#1c9c9c'
both bookmark.png 32x32 dot '#9c6c3c' '#9c6c3c'
# window buttons (no text on them)
both icon_close.png 15x15 round '#c04040' '#c04040' x
both icon_max.png 15x15 round '#4070b0' '#4070b0' +
both icon_min.png 15x15 round '#4070b0' '#4070b0' -
both icon_revert.png 15x15 round '#4070b0' '#4070b0' o
for b in close max min; do
	w=$(echo $b | sed 's/close/Close/;s/max/Max/;s/min/Min/')
	both icon_${b}_default.png 40x18 round '#607080' '#607080' $w
	both icon_${b}_hovered.png 40x18 round '#4080d0' '#4080d0' $w
	both icon_${b}_selected.png 40x18 round '#d06020' '#d06020' $w
done
# small icons
both icon_dot_connect.png 12x12 dot '#20b020' '#20b020'
both icon_dot_disconnect.png 12x12 dot '#b02020' '#b02020'
both icon_checked.png 14x14 round '#2f7f2f' '#2f7f2f'
both icon_uncheck.png 14x14 round '#b0b0b0' '#b0b0b0'
both column_check_all.png 14x14 round '#2f7f2f' '#2f7f2f'
both column_check_none.png 14x14 round '#b0b0b0' '#b0b0b0'
both calendar_month_triangle.png 10x10 dot '#505050' '#505050'
both icon_arrow_down.png 12x12 dot '#505050' '#505050'
both icon_calendar_pre.png 20x18 round '#4070b0' '#4070b0' '<'
both icon_calendar_next.png 20x18 round '#4070b0' '#4070b0' '>'
both icon_up.png 16x16 dot '#4070b0' '#4070b0'
both icon_down.png 16x16 dot '#3060a0' '#3060a0'
both icon_new.png 16x16 dot '#30a030' '#30a030'
both new_icon.png 16x16 dot '#30a030' '#30a030'
both icon_edit.png 16x16 dot '#c0a020' '#c0a020'
both edit_icon.png 16x16 dot '#c0a020' '#c0a020'
both icon_delete.png 16x16 dot '#c03030' '#c03030'
both icon_delete2.png 16x16 dot '#a02020' '#a02020'
both delete_icon.png 16x16 dot '#c03030' '#c03030'
both icon_import.png 16x16 dot '#2080c0' '#2080c0'
both icon_export.png 16x16 dot '#20a0a0' '#20a0a0'
both icon_compose.png 16x16 dot '#8040c0' '#8040c0'
both icon_reply.png 16x16 dot '#4060e0' '#4060e0'
both icon_forward.png 16x16 dot '#e06040' '#e06040'
both icon_id.png 16x16 dot '#608040' '#608040'
both sync_icon.png 16x16 dot '#2090d0' '#2090d0'
both warning.png 32x32 dot '#e0c020' '#e0c020'
both contact_add_line.png 16x16 dot '#30a030' '#30a030'
both contact_remove_line.png 16x16 dot '#c03030' '#c03030'
both icon_close_default.png 40x18 round '#607080' '#607080' Close
both icon_close_hovered.png 40x18 round '#4080d0' '#4080d0' Close
both icon_close_selected.png 40x18 round '#d06020' '#d06020' Close
# file explorer: toolbar commands carry a word, tree/table icons a shape
for c in Copy Cut Delete Parent Paste Print Refresh Rename Search; do
	both explore_cmd_$c.gif 44x16 round '#3c6ca0' '#3c6ca0' $c
done
both explore_cmd_add.png 44x16 round '#3c8c3c' '#3c8c3c' New
both explore_cmd_clear.png 44x16 round '#8c3c3c' '#8c3c3c' Clear
both explore_cmd_device.png 16x16 round '#404850' '#404850'
both explore_cmd_down.png 44x16 round '#3c6ca0' '#3c6ca0' Down
both explore_cmd_up.png 44x16 round '#3c6ca0' '#3c6ca0' Up
both explore_cmd_pull.png 44x16 round '#2c8c8c' '#2c8c8c' Pull
both explore_cmd_push.png 44x16 round '#8c6c2c' '#8c6c2c' Push
both explore_icon_ClosedDrive.gif 16x16 round '#707070' '#707070'
both explore_icon_OpenDrive.gif 16x16 round '#909090' '#909090'
both explore_icon_ClosedFolder.gif 16x16 round '#d0a020' '#d0a020'
both explore_icon_OpenFolder.gif 16x16 round '#f0c040' '#f0c040'
both explore_icon_File.gif 16x16 round '#6090c0' '#6090c0'
both ods.ico 16x16 dot '#2f7fcf' '#1f6faf'
