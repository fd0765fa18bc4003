#!/bin/sh
# Script help of the Config Center (HelpAction runs ./help.sh on Linux): shows Script_help/help.txt
# with the first viewer this machine has.
f="$(cd "$(dirname "$0")" && pwd)/Script_help/help.txt"
command -v xdg-open >/dev/null 2>&1 && xdg-open "$f" && exit 0
command -v xmessage >/dev/null 2>&1 && exec xmessage -center -title "Config Center Script Help" -file "$f"
exec x-terminal-emulator -e less "$f"
