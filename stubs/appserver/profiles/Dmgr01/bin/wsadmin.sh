#!/bin/sh
# Stand-in for the application server's wsadmin.sh, written for this project.
# It changes nothing: it prints what it was asked to do, one argument a line.
echo "wsadmin.sh of profile Dmgr01 was asked to run with:"
for a in "$@"; do echo "  [$a]"; done
