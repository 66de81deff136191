#!/bin/bash
# Starts the feed server and the app in Robolectric, then takes the arguments one by one:
# a text taps the view showing it, ID=VALUE types into that EditText, "back" presses Back.
# Prints the screen's text after each step and saves target/step-N.png.
cd "$(dirname "$0")"
mkdir -p target
printf '%s\n' "$@" > target/start-args.txt
rm -f target/start-output.txt
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false || status=$?
cat target/start-output.txt 2>/dev/null
exit ${status:-0}
