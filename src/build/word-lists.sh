#!/usr/bin/env bash
# Makes the game's word lists from Debian's Italian word list (package witalian) into the assets folder $1:
# database_parole.txt, every all-lowercase a-z word; 24699gioco.txt and 7119gioco.txt, the words that
# MainActivity.lista() keeps (a vowel after a consonant other than q w y h j k x), of 4 letters or more,
# shortest first, 24699 and the next 7119 of them.
set -euo pipefail
out="$1"
dict=/usr/share/dict/italian
mkdir -p "$out"
LC_ALL=C grep -E '^[a-z]+$' "$dict" > "$out/database_parole.txt"
LC_ALL=C grep -E '^[a-z]{2,}[bcdfglmnprstvz][aeiou]$' "$out/database_parole.txt" \
    | awk '{ print length($0), $0 }' | LC_ALL=C sort -k1,1n -k2,2 | cut -d' ' -f2 > "$out/game-words"
head -n 24699 "$out/game-words" > "$out/24699gioco.txt"
sed -n "24700,31818p" "$out/game-words" > "$out/7119gioco.txt"
rm "$out/game-words"
[ "$(wc -l < "$out/24699gioco.txt")" -eq 24699 ] && [ "$(wc -l < "$out/7119gioco.txt")" -eq 7119 ] \
    || { echo "word lists came out short" >&2; exit 1; }
